/*
 * Robolectric tests of the reminder screen, opened through Host.openWithPromo with a word in the
 * Text extra and its meaning in Body. They cover copy, share, speech at two rates, recording, back
 * navigation, the alarms the screen schedules when notifications are enabled, the interval dialog
 * behind the toolbar gear, and whether the bottom shows a promo or the category strip. setUp calls
 * Host.atHour(10) and keeps the TimeZone it returns, which tearDown sets back as the default.
 */
package lang.arabisk.toholand.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import lang.arabisk.toholand.ActivityMain;
import lang.arabisk.toholand.Host;
import lang.arabisk.toholand.R;
import lang.arabisk.toholand.notification.ApiNotificationAlarmReceiver;
import lang.arabisk.toholand.notification.NotificationReceiver;

@RunWith(RobolectricTestRunner.class)
public class ActivityNotifyTest {
    private Application app;
    /**
     * Default preferences, where the screen reads notifications_enabled and stores
     * notification_interval.
     */
    private SharedPreferences settings;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        Host.emptyBackend();
        settings = PreferenceManager.getDefaultSharedPreferences(app);
        zone = Host.atHour(10);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Every test opens the screen with the same two extras, so the expected texts below are kaas
     * and cheese.
     */
    private ActivityNotify open() throws Exception {
        return Host.openWithPromo(ActivityNotify.class, new Intent().putExtra("Text", "kaas").putExtra("Body", "cheese"));
    }

    @Test
    public void reminderScreenShowsTheWordWithCopyShareSpeakAndBack() throws Exception {
        // Registering the Dutch locale lets the shadow engine report that language as available
        // once it initialises.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("nl", "NL"));
        ActivityNotify activity = open();
        assertEquals("kaas", ((TextView) activity.findViewById(R.id.Text)).getText().toString());
        assertEquals("cheese", ((TextView) activity.findViewById(R.id.Body)).getText().toString());

        activity.findViewById(R.id.Copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy joins word and meaning with no separator, giving kaascheese.
        assertEquals("kaascheese", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.findViewById(R.id.Share).performClick();
        // Share starts a chooser on the application, so the real share intent is its EXTRA_INTENT;
        // the text is the share_reminder string, then word and meaning on separate lines.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.getString(R.string.share_reminder) + "\nkaas\ncheese", share.getStringExtra(Intent.EXTRA_TEXT));

        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never initialises by itself, so the test fires onInit with SUCCESS
        // before speaking.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        activity.findViewById(R.id.Speak).performClick();
        assertEquals("kaas", shadowOf(speech).getLastSpokenText());
        // The rate is read from the engine's private params bundle: the first press uses 100 and
        // the second press switches it to 30.
        assertEquals(100, ((Bundle) ReflectionHelpers.getField(speech, "mParams")).getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        activity.findViewById(R.id.Speak).performClick();
        assertEquals(30, ((Bundle) ReflectionHelpers.getField(speech, "mParams")).getInt(TextToSpeech.Engine.KEY_PARAM_RATE));

        ImageButton record = activity.findViewById(R.id.btnRecord);
        // Granting the microphone first lets the press start recording at once; the icon becomes
        // the stop symbol and play stays disabled until the second press stops it.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        record.performClick();
        assertEquals(R.drawable.ic_stop, shadowOf(record.getDrawable()).getCreatedFromResId());
        assertFalse(activity.findViewById(R.id.btnPlay).isEnabled());
        record.performClick();
        assertEquals(R.drawable.ic_record_voice, shadowOf(record.getDrawable()).getCreatedFromResId());

        // Back starts the main activity explicitly and finishes this screen.
        activity.onBackPressed();
        assertEquals(ActivityMain.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenSchedulesWhatIsNotPendingAndTheGearReschedules() throws Exception {
        settings.edit().putBoolean("notifications_enabled", true).commit();
        ActivityNotify activity = open();
        // With notifications on, opening the screen writes a default interval of 16 and schedules
        // both alarms, the API alarm falling within one second of the next eight o'clock.
        assertEquals(16, settings.getInt("notification_interval", 0));
        assertNotNull(Host.alarm(NotificationReceiver.class, 0));
        assertTrue(Math.abs(Host.alarm(ApiNotificationAlarmReceiver.class, 0).getTriggerAtMs() - Host.nextEightOClock()) < 1000);

        activity.findViewById(R.id.toolbar_settings).performClick();
        AlertDialog intervals = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the fourth choice, index 3, which the assertion below shows maps to 120 minutes.
        intervals.getListView().performItemClick(null, 3, 3);
        // The time is taken just before confirming, so the rescheduled alarm must fall at least
        // 120 minutes after it.
        long before = System.currentTimeMillis();
        intervals.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Rescheduling runs as posted main-thread work, so the looper is drained before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertEquals(120, settings.getInt("notification_interval", 0));
        assertTrue(Host.alarm(NotificationReceiver.class, 0).getTriggerAtMs() >= before + TimeUnit.MINUTES.toMillis(120));
    }

    @Test
    public void bottomShowsTheCategoryStripWithoutAPromo() throws Exception {
        ActivityNotify activity = open();
        RecyclerView strip = activity.findViewById(R.id.recyclerView_horizontal);
        // With no promo registered, the strip is shown and the ad image hidden.
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ivAdImage).getVisibility());

        // The first strip item opens the item list for category "1".
        strip.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent items = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivtyItems.class.getName(), items.getComponent().getClassName());
        assertEquals("1", items.getStringExtra("CategoryID"));

        // Once a promo entry is served, a newly opened screen swaps: the ad image shows and the
        // strip is gone.
        Host.serve("apps-info.example/api/appads/holand",
                "[{\"image\": \"https://apps-info.example/promo.png\", \"link\": \"https://apps-info.example/\"}]");
        ActivityNotify withPromo = open();
        assertEquals(View.VISIBLE, withPromo.findViewById(R.id.ivAdImage).getVisibility());
        assertEquals(View.GONE, withPromo.findViewById(R.id.recyclerView_horizontal).getVisibility());

        // A screen opened without extras must survive being created and destroyed; Host.settle
        // then lets outstanding work run before the test ends.
        Robolectric.buildActivity(ActivityNotify.class, new Intent()).create().destroy();
        Host.settle();
    }
}
