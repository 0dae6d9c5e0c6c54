/*
 * Robolectric tests of the server-driven notifications. The daily ApiNotificationAlarmReceiver
 * alarm leads to ApiNotificationWorker, which reads the times at TIMES and the notification list
 * at LIST. For each time still ahead today, the worker arms one ApiNotificationReceiver alarm, and
 * that receiver posts the notification. setUp serves one notification whose title and message
 * contain [NAME], grants POST_NOTIFICATIONS and stores a first name, so the tests can check that
 * the placeholder is filled in. A test re-serves either path to change what the worker sees.
 */
package lang.arabisk.toholand.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import lang.arabisk.toholand.Host;

@RunWith(RobolectricTestRunner.class)
public class ServerNotificationsTest {
    /**
     * Host-and-path keys passed to Host.serve with the JSON to answer.
     */
    private static final String LIST = "api-host.example/api/index.json";
    private static final String TIMES = "api-host.example/api/notification-times";
    private Application app;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        Host.emptyBackend();
        // atHour returns the zone that tearDown restores. The hour 10 decides which served times
        // still lie ahead today.
        zone = Host.atHour(10);
        app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit().putString("first_name", "Sara").commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The empty imageurl is expected to come through unchanged as notificationImageUrl.
        Host.serve(LIST, "{\"notifications\": [{\"title\": \"Hoi [NAME]\", \"message\": \"[NAME], five new words\","
                + " \"imageurl\": \"\", \"url\": \"https://apps-info.example/words\"}]}");
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Of the four times, 08:00 is past at 10:00 and time_3 is empty. So exactly two alarms are
     * expected, at 14:00 and 20:30 today.
     */
    @Test
    public void theDailyAlarmFetchesTheTimesAndPostsEachFutureNotification() throws Exception {
        Host.serve(TIMES, "{\"time_1\": \"08:00\", \"time_2\": \"14:00\", \"time_3\": \"\", \"time_4\": \"20:30\"}");
        ApiNotificationScheduler.scheduleDailyWorker(app);
        ShadowAlarmManager.ScheduledAlarm daily = Host.alarm(ApiNotificationAlarmReceiver.class, 0);
        assertTrue(Math.abs(daily.getTriggerAtMs() - Host.nextEightOClock()) < 1000);

        // Firing the daily alarm and idling the looper runs the whole fetch. The armed intents
        // still hold the raw [NAME] text.
        alarms().fireAlarm(daily);
        ShadowLooper.idleMainLooper();
        // The worker has armed the alarms before it returns.
        assertEquals(2, notificationAlarms().size());
        // The alarm arms itself again for the next day's 8:00.
        assertTrue(Math.abs(Host.alarm(ApiNotificationAlarmReceiver.class, 0).getTriggerAtMs() - Host.nextEightOClock()) < 1000);
        List<Long> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : notificationAlarms()) {
            times.add(alarm.getTriggerAtMs());
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals("Hoi [NAME]", intent.getStringExtra("notificationTitle"));
            assertEquals("[NAME], five new words", intent.getStringExtra("notificationMessage"));
            assertEquals("", intent.getStringExtra("notificationImageUrl"));
            assertEquals("https://apps-info.example/words", intent.getStringExtra("notificationUrl"));
        }
        // The order of the shadow list isn't relied on; sorting by trigger time pairs each alarm
        // with 14:00 and 20:30.
        times.sort(null);
        assertTrue(Math.abs(times.get(0) - today(14, 0)) < 1000);
        assertTrue(Math.abs(times.get(1) - today(20, 30)) < 1000);

        // All armed alarms carry the same data, so firing either shows two things. The receiver
        // swaps [NAME] for the stored first name, and the tap opens the served url as ACTION_VIEW.
        alarms().fireAlarm(notificationAlarms().get(0));
        ShadowLooper.idleMainLooper();
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("holand_api_channel_id", posted.getChannelId());
        assertEquals("Hoi Sara", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sara, five new words", posted.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://apps-info.example/words", tap.getDataString());
    }

    /**
     * Three worker runs, each expected to arm nothing. In the first, 07:00 and 09:59 both precede
     * 10:00. In the second, 16:00 is ahead but the list is empty. The third runs after
     * Host.emptyBackend().
     */
    @Test
    public void pastTimesAnEmptyListOrAFailingBackendScheduleNothing() throws Exception {
        Host.serve(TIMES, "{\"time_1\": \"07:00\", \"time_2\": \"09:59\"}");
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(ApiNotificationWorker.class));
        Host.settle();
        assertTrue(notificationAlarms().isEmpty());

        Host.serve(TIMES, "{\"time_1\": \"16:00\"}");
        Host.serve(LIST, "{\"notifications\": []}");
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(ApiNotificationWorker.class));
        Host.settle();
        assertTrue(notificationAlarms().isEmpty());

        Host.emptyBackend();
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(ApiNotificationWorker.class));
        Host.settle();
        assertTrue(notificationAlarms().isEmpty());
    }

    /**
     * The receiver is called directly with POST_NOTIFICATIONS denied and must post nothing.
     */
    @Test
    public void withoutTheNotificationPermissionNothingIsPosted() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Intent alarm = new Intent(app, ApiNotificationReceiver.class)
                .putExtra("notificationTitle", "Hoi [NAME]").putExtra("notificationMessage", "words");

        new ApiNotificationReceiver().onReceive(app, alarm);

        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    /**
     * Epoch milliseconds of today at hour:minute with zero seconds, in the default zone; today(14,
     * 0) is today's 14:00:00.000 local time.
     */
    private static long today(int hour, int minute) {
        return ZonedDateTime.now().withHour(hour).withMinute(minute).withSecond(0).withNano(0).toInstant().toEpochMilli();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Keeps only alarms whose pending intent targets ApiNotificationReceiver, leaving out the
     * daily ApiNotificationAlarmReceiver alarm.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> notificationAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(ApiNotificationReceiver.class.getName())) {
                found.add(alarm);
            }
        }
        return found;
    }
}
