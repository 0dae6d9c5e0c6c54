/*
 * Robolectric tests of the reminder notifications. They schedule reminders through
 * NotificationScheduler, fire the resulting AlarmManager alarms through the shadow alarm manager,
 * and then check three things: the posted notification, the screen its tap opens and the alarm
 * armed next. setUp runs before every test, starting from Host.start() with a stored first name
 * and a 30-minute notification_interval preference. itemWithDutch() looks the posted word back up
 * in the database, so its translation can be compared with the notification body.
 */
package lang.arabisk.toholand.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import lang.arabisk.toholand.Host;
import lang.arabisk.toholand.activity.ActivityNotify;
import lang.arabisk.toholand.data.DatabaseHelper;
import lang.arabisk.toholand.model.Item;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {
    private Application app;
    /**
     * Default time zone read in setUp, before any test step ran; tearDown puts it back so a test's
     * changes don't carry into the next one.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        zone = TimeZone.getDefault();
        app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit().putString("first_name", "Sara").commit();
        // remindersAlternate... checks the first alarm's delay against this 30-minute interval.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("notification_interval", 30).commit();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Walks one cycle of the two request codes. Scheduling arms code 0, and firing it posts a
     * reminder and arms code 1. After code 1 fires, code 1 is expected gone and code 0 present.
     * Scheduling with false is then expected to cancel code 0.
     */
    @Test
    public void remindersAlternateBetweenTheirTwoAlarmsAndOpenTheReminderScreen() {
        Host.atHour(10);
        // With Spanish chosen, the body should carry the word's getEs() text.
        app.getSharedPreferences("SaveLang", Context.MODE_PRIVATE).edit().putString("ChoiceLang", "Spanish").commit();
        // Read before scheduling, so the trigger can be checked against at least now plus 30
        // minutes.
        long before = System.currentTimeMillis();
        NotificationScheduler.scheduleOrCancelNotification(app, true);
        ShadowAlarmManager.ScheduledAlarm first = Host.alarm(NotificationReceiver.class, 0);
        assertTrue(first.getTriggerAtMs() >= before + TimeUnit.MINUTES.toMillis(30));

        fire(first);
        Notification reminder = latestNotification();
        assertEquals("holand_default_channel_id", reminder.getChannelId());
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(ActivityNotify.class.getName(), open.getComponent().getClassName());
        // The tap intent carries the Dutch word in Text; finding it in the database tells which
        // translation Body must hold.
        Item word = itemWithDutch(open.getStringExtra("Text"));
        assertEquals(word.getEs(), open.getStringExtra("Body"));
        assertNotNull(Host.alarm(NotificationReceiver.class, 1));

        fire(Host.alarm(NotificationReceiver.class, 1));
        assertNull(Host.alarm(NotificationReceiver.class, 1));
        assertNotNull(Host.alarm(NotificationReceiver.class, 0));

        NotificationScheduler.scheduleOrCancelNotification(app, false);
        assertNull(Host.alarm(NotificationReceiver.class, 0));
    }

    /**
     * Runs once for hour 22 and once for hour 7. A code-0 receive there must post nothing and arm
     * no code-1 alarm. It must also leave code 0 set for the next 8:00, within one second.
     */
    @Test
    public void outsideEightToTenTheNextReminderWaitsForEightOClock() {
        for (int hour : new int[]{22, 7}) {
            Host.atHour(hour);
            // Both the receiver and the helper's timing check are called directly here, not
            // through a fired alarm.
            new NotificationReceiver().onReceive(app, new Intent().putExtra("requestCode", 0));
            new NotificationSchedulerHelper(app).checkNotificationTimingAndSend(app);
            ShadowAlarmManager.ScheduledAlarm next = Host.alarm(NotificationReceiver.class, 0);
            assertTrue("hour " + hour, Math.abs(next.getTriggerAtMs() - Host.nextEightOClock()) < 1000);
            assertNull(Host.alarm(NotificationReceiver.class, 1));
            assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        }
    }

    /**
     * With no ChoiceLang in SaveLang, the body should be the word's getEn() text, and a code-1
     * receive is expected to arm code 0 next.
     */
    @Test
    public void withoutASavedLanguageTheReminderIsInEnglish() {
        Host.atHour(12);
        new NotificationReceiver().onReceive(app, new Intent().putExtra("requestCode", 1));

        Intent open = shadowOf(latestNotification().contentIntent).getSavedIntent();
        assertEquals(itemWithDutch(open.getStringExtra("Text")).getEn(), open.getStringExtra("Body"));
        assertNotNull(Host.alarm(NotificationReceiver.class, 0));
    }

    /**
     * The unique work DailyNotificationWork must be enqueued with its next run at the next 8:00.
     * When it runs, it is expected to broadcast to NotificationReceiver with requestCode 0, which
     * then arms code 1.
     */
    @Test
    public void dailyWorkWaitsForEightOClockThenWakesTheReceiver() throws Exception {
        Host.atHour(15);
        DailyNotificationScheduler.scheduleDailyNotifications(app);
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("DailyNotificationWork").get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
        assertTrue(Math.abs(work.get(0).getNextScheduleTimeMillis() - Host.nextEightOClock()) < 1000);

        // The test driver runs the work only after both its constraints and its initial delay are
        // declared met.
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(work.get(0).getId());
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(work.get(0).getId());
        ShadowLooper.idleMainLooper();
        Intent wake = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(NotificationReceiver.class.getName(), wake.getComponent().getClassName());
        assertEquals(0, wake.getIntExtra("requestCode", -1));
        assertNotNull(Host.alarm(NotificationReceiver.class, 1));

        // Releases before Android 6 take the daily work without constraints.
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is swapped by reflection and restored in finally, so later tests see the real
        // value even if scheduling throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.LOLLIPOP_MR1);
        try {
            DailyNotificationScheduler.scheduleDailyNotifications(app);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("DailyNotificationWork").get();
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
    }

    /**
     * fireAlarm sends the alarm's pending intent; idling the main looper then runs what that
     * delivery queued there before the caller asserts.
     */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) {
        shadowOf(app.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Last posted notification; with none posted, get(-1) throws and fails the test.
     */
    private Notification latestNotification() {
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        return posted.get(posted.size() - 1);
    }

    /**
     * Searches categories 1 to 6 in order with getItemBy and returns the first item whose Dutch
     * text matches; a word found nowhere fails the test with an AssertionError.
     */
    private Item itemWithDutch(String dutch) {
        DatabaseHelper db = new DatabaseHelper(app);
        db.openDataBase();
        for (int category = 1; category <= 6; category++) {
            for (Item item : db.getItemBy(String.valueOf(category))) {
                if (item.getDu().equals(dutch)) {
                    return item;
                }
            }
        }
        throw new AssertionError("no word " + dutch);
    }
}
