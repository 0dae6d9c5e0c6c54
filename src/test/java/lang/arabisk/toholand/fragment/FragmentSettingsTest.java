/*
 * Opens ActivityMain on the settings page, through the "page" extra, and checks that each control
 * writes its preference and triggers its side effect. The controls cover language, push, night
 * mode, reminder alarms with WorkManager jobs, logout, navigation rows, consent, and the choice of
 * text-to-speech voice. setUp fixes the clock at 10 o'clock, and tearDown restores the saved time
 * zone. tearDown also resets AppCompatDelegate's night mode, because that setting is static and
 * would leak into later tests.
 */
package lang.arabisk.toholand.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import lang.arabisk.toholand.ActivityMain;
import lang.arabisk.toholand.Host;
import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activities.UserLoginActivity;
import lang.arabisk.toholand.activity.ActivityPrivacy;
import lang.arabisk.toholand.activity.WebViewActivity;
import lang.arabisk.toholand.notification.NotificationReceiver;
import lang.arabisk.toholand.utils.ConsentUtils;

@RunWith(RobolectricTestRunner.class)
public class FragmentSettingsTest {
    private Application app;
    private SharedPreferences settings;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        Host.emptyBackend();
        settings = PreferenceManager.getDefaultSharedPreferences(app);
        // Host.atHour returns the previous zone, which tearDown puts back.
        zone = Host.atHour(10);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    private ActivityMain openSettings() {
        // The "settings" page extra makes ActivityMain show FragmentSettings. Idling lets that
        // fragment's setup run before any view is looked up.
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class, new Intent().putExtra("page", "settings")).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void languagePushAndNightModeAreStored() {
        app.getSharedPreferences("SaveLang", Context.MODE_PRIVATE).edit().putString("ChoiceLang", "German").commit();
        ActivityMain activity = openSettings();
        // Opening settings leaves the push preference on even though the test never stored it.
        assertTrue(settings.getBoolean("NotificationPref", false));

        // Confirming the dialog without choosing anything keeps the saved German and shows it on
        // the row.
        activity.findViewById(R.id.Languages).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("German", FragmentSettings.GetSaveChoice(app));
        assertEquals("German", text(activity, R.id.select_lang));

        activity.findViewById(R.id.Languages).performClick();
        AlertDialog languages = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 4 of the language list is English. Confirming stores it and updates the row label.
        languages.getListView().performItemClick(null, 4, 4);
        languages.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("English", FragmentSettings.GetSaveChoice(app));
        assertEquals("English", text(activity, R.id.select_lang));

        // One click on each switch flips it. Push turns off, and the theme switch stores true and
        // forces night mode on.
        activity.findViewById(R.id.push_switch).performClick();
        assertFalse(settings.getBoolean("NotificationPref", true));

        activity.findViewById(R.id.theme_switch).performClick();
        assertTrue(settings.getBoolean("theme", false));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void reminderSwitchAndIntervalDialogScheduleOrCancelTheReminders() throws Exception {
        // Reminders start off, so the first click on the switch turns them on.
        settings.edit().putBoolean("notifications_enabled", false).commit();
        ActivityMain activity = openSettings();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        activity.findViewById(R.id.notificationSwitch).performClick();
        assertTrue(settings.getBoolean("notifications_enabled", false));
        // Turning reminders on sets one alarm and enqueues the unique daily work. It also opens
        // the interval dialog that is read next.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(WorkInfo.State.ENQUEUED, dailyWork().get(0).getState());

        AlertDialog intervals = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 2 of the interval list stands for 60 minutes, as the stored value and the
        // description confirm.
        intervals.getListView().performItemClick(null, 2, 2);
        // Times taken before the click and after idling bound the trigger: it must fall 60 minutes
        // after some moment between the two.
        long before = System.currentTimeMillis();
        intervals.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(60, settings.getInt("notification_interval", 0));
        assertEquals("Every 60 minutes", text(activity, R.id.tv_reminder_desc));
        long trigger = alarms.getScheduledAlarms().get(0).getTriggerAtMs();
        assertTrue(trigger >= before + TimeUnit.MINUTES.toMillis(60) && trigger <= System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(60));
        // Firing the first reminder alarm must leave a further NotificationReceiver alarm, so the
        // reminders keep rescheduling themselves.
        alarms.fireAlarm(Host.alarm(NotificationReceiver.class, 0));
        ShadowLooper.idleMainLooper();
        assertNotNull(Host.alarm(NotificationReceiver.class, 1));

        // A second click turns reminders off, clears every alarm, and cancels the daily work.
        activity.findViewById(R.id.notificationSwitch).performClick();
        assertFalse(settings.getBoolean("notifications_enabled", true));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(WorkInfo.State.CANCELLED, dailyWork().get(0).getState());
    }

    @Test
    public void logoutClearsTheAccountAndConsentAndOpensTheLogin() {
        app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit().putString("first_name", "Sara").commit();
        ConsentUtils.saveConsentStatus(app, true);
        ActivityMain activity = openSettings();

        // Logout must empty MyAppPrefs, clear the saved consent, start the login screen as a fresh
        // task, and finish the main activity.
        activity.findViewById(R.id.buttonLogout).performClick();

        assertTrue(app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).getAll().isEmpty());
        assertFalse(ConsentUtils.isConsentGiven(app));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rowsOpenPrivacyDeleteAccountStoreAndConsentAndShowTheVersion() {
        ActivityMain activity = openSettings();
        // The version row shows the version from the build.
        assertEquals("Version 1.0", text(activity, R.id.txt_version));

        // Each row starts its own activity, which is read in order: the privacy screen, a web view
        // with the delete-account url, and a market URI for the app's package.
        activity.findViewById(R.id.Ly_policy).performClick();
        assertEquals(ActivityPrivacy.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.delete_account).performClick();
        Intent delete = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), delete.getComponent().getClassName());
        assertEquals("https://app.example/delete-account", delete.getStringExtra("url"));
        activity.findViewById(R.id.Ly_Rate).performClick();
        assertEquals("market://details?id=lang.arabisk.toholand", shadowOf(activity).getNextStartedActivity().getDataString());

        // The consent dialog is a platform android.app.AlertDialog, not the AppCompat dialog used
        // for languages, which is why it is cast differently. Confirming it grants consent.
        activity.findViewById(R.id.consent_setting_btn).performClick();
        ShadowLooper.idleMainLooper();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ConsentUtils.isConsentGiven(app));
    }

    @Test
    public void voiceListHoldsTheDutchVoicesAndPreviewSpeaksTheChosenOne() {
        // Makes Dutch available and registers one Dutch voice and one French voice. Only the Dutch
        // voice should reach the list.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("nl"));
        Voice dutch = new Voice("nl-nl-x-one", new Locale("nl", "NL"), Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet());
        Voice french = new Voice("fr-fr-x-one", Locale.FRANCE, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, Collections.emptySet());
        ShadowTextToSpeech.addVoice(dutch);
        ShadowTextToSpeech.addVoice(french);
        ActivityMain activity = openSettings();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();

        // Calls the init callback directly with SUCCESS, so that loading the voices runs inside
        // the test.
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        ShadowLooper.idleMainLooper();
        Spinner voices = activity.findViewById(R.id.spinnerVoices);
        // The spinner holds only the Dutch voice, and its name is saved as the selected voice.
        assertEquals(1, voices.getAdapter().getCount());
        assertEquals("nl-nl-x-one", voices.getAdapter().getItem(0));
        assertEquals("nl-nl-x-one", settings.getString("selected_voice", null));

        // The preview speaks the preview_voice_message string using the chosen Dutch voice.
        activity.findViewById(R.id.btn_preview_voice).performClick();
        assertEquals(app.getString(R.string.preview_voice_message), shadowOf(speech).getLastSpokenText());
        assertEquals(dutch, shadowOf(speech).getCurrentVoice());
    }

    /**
     * Looks up the reminder job by its unique work name and blocks until WorkManager returns its
     * infos.
     */
    private List<WorkInfo> dailyWork() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosForUniqueWork("DailyNotificationWork").get();
    }

    private static String text(ActivityMain activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
