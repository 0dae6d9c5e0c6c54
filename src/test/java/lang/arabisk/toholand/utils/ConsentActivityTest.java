/*
 * Robolectric tests of ConsentActivity and of the app's notification channels. Accepting, or
 * consent that is already stored, forwards to ActivityMain and finishes the activity. The
 * manage-options form stores the answer picked in its dialog and starts nothing. Outcomes are read
 * through ConsentUtils.isConsentGiven and Robolectric's record of started activities.
 */
package lang.arabisk.toholand.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import lang.arabisk.toholand.ActivityMain;
import lang.arabisk.toholand.R;

@RunWith(RobolectricTestRunner.class)
public class ConsentActivityTest {
    /**
     * Robolectric gives each test a fresh application, so consent stored in one test doesn't carry
     * into another.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void acceptStoresConsentAndOpensMainScreen() {
        ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class).setup().get();

        activity.findViewById(R.id.btn_accept).performClick();

        assertTrue(ConsentUtils.isConsentGiven(app));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedConsentForwardsAtOnce() {
        ConsentUtils.saveConsentStatus(app, true);

        ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class).setup().get();

        assertEquals(ActivityMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manageOptionsStoresTheFormsOutcome() {
        ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class).setup().get();

        // Accepting first and declining second shows the stored status follows the latest answer.
        activity.findViewById(R.id.btn_manage_options).performClick();
        answerConsentForm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(ConsentUtils.isConsentGiven(app));

        activity.findViewById(R.id.btn_manage_options).performClick();
        answerConsentForm(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ConsentUtils.isConsentGiven(app));
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }

    /**
     * No call here creates the channels, so the exact three ids and the channelsCreated flag in
     * AppPreferences are expected from the application's start.
     */
    @Test
    public void applicationCreatesItsThreeChannels() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        assertEquals(3, manager.getNotificationChannels().size());
        for (String id : new String[]{"holand_default_channel_id", "holand_api_channel_id", "fcm_holand_channel_id"}) {
            assertTrue(id, manager.getNotificationChannel(id) != null);
        }
        assertTrue(app.getSharedPreferences("AppPreferences", 0).getBoolean("channelsCreated", false));
    }

    /**
     * Idles so the form's dialog is shown, presses the given button, then idles again so its
     * handler stores the result before the caller asserts.
     */
    private static void answerConsentForm(int button) {
        ShadowLooper.idleMainLooper();
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        form.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
