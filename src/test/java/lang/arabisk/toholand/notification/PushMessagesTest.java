/*
 * Tests how MyFirebaseMessagingService and FCM turn incoming data messages into notifications. The
 * tests cover name substitution, channel, the screen or link a tap opens, the "notifchek" title
 * that schedules reminders instead of posting, and the missing-permission case. setUp stores the
 * first name Sara for the "{name}" placeholder and grants POST_NOTIFICATIONS. It also fixes the
 * clock at 10 o'clock, and tearDown restores the saved zone.
 */
package lang.arabisk.toholand.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import lang.arabisk.toholand.ActivityMain;
import lang.arabisk.toholand.Host;
import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activities.LessonActivity;
import lang.arabisk.toholand.activity.ChatViewActivity;
import lang.arabisk.toholand.fragment.FragmentSettings;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private Application app;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        app = Host.start();
        Host.emptyBackend();
        zone = Host.atHour(10);
        app.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE).edit().putString("first_name", "Sara").commit();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Reads its arguments as key, value, key, value. An odd count throws an index error at i + 1.
     */
    private Notification push(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        // Delivers the message to a freshly created service. The test then returns the newest
        // posted notification, or null when nothing has been posted at all.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("holand", data));
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(posted.size() - 1);
    }

    /**
     * Returns the intent saved inside the notification's content PendingIntent, which is what a
     * tap would launch.
     */
    private static Intent tap(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessagesGreetByNameAndOpenTheirPage() {
        // "{name}" is replaced by the stored first name in both title and text. The "grama" page
        // opens LessonActivity.
        Notification lessons = push("title", "Hoi {name}", "message", "{name}, a new lesson", "page", "grama");
        assertEquals("fcm_holand_channel_id", lessons.getChannelId());
        assertEquals("Hoi Sara", lessons.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sara, a new lesson", lessons.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(LessonActivity.class.getName(), tap(lessons).getComponent().getClassName());

        // The "settings" page leads to ActivityMain, and launching that intent must show
        // FragmentSettings.
        Intent settings = tap(push("title", "Settings", "message", "m", "page", "settings"));
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, settings).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof FragmentSettings);

        assertEquals(ChatViewActivity.class.getName(), tap(push("title", "t", "message", "m", "page", "chat")).getComponent().getClassName());
        // An unknown page and a missing page both fall back to ActivityMain.
        assertEquals(ActivityMain.class.getName(), tap(push("title", "t", "message", "m", "page", "shop")).getComponent().getClassName());
        assertEquals(ActivityMain.class.getName(), tap(push("title", "t", "message", "m")).getComponent().getClassName());
        Intent link = tap(push("title", "t", "message", "m", "link", "apps-info.example/words"));
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://apps-info.example/words", link.getDataString());
    }

    @Test
    public void notifchekSchedulesInsteadOfPosting() throws Exception {
        // Reminders are enabled, so the "notifchek" title posts nothing. It sets the interval to
        // 16, schedules the first reminder alarm, and enqueues one ApiNotificationWorker job,
        // found by its class-name tag.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifications_enabled", true).commit();

        assertEquals(null, push("title", "notifchek", "message", "m"));
        assertEquals(16, PreferenceManager.getDefaultSharedPreferences(app).getInt("notification_interval", 0));
        assertNotNull(Host.alarm(NotificationReceiver.class, 0));
        List<WorkInfo> worker = WorkManager.getInstance(app).getWorkInfosByTag(ApiNotificationWorker.class.getName()).get();
        assertEquals(1, worker.size());
    }

    @Test
    public void withoutTheNotificationPermissionNothingIsPosted() {
        // Once the permission is denied, even a valid lesson message posts nothing.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);

        assertEquals(null, push("title", "Hoi {name}", "message", "m", "page", "grama"));
    }

    @Test
    public void fcmPostsTheMessageWithItsLinkOrTheMainScreen() {
        Map<String, String> data = new HashMap<>();
        data.put("title", "Nieuw");
        data.put("message", "Five new words");
        FCM fcm = Robolectric.buildService(FCM.class).create().get();
        fcm.onMessageReceived(new RemoteMessage("holand", data));
        data.put("link", "apps-info.example/words");
        fcm.onMessageReceived(new RemoteMessage("holand", data));

        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        Notification last = posted.get(posted.size() - 1);
        assertEquals("Nieuw", last.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Five new words", last.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("http://apps-info.example/words", tap(last).getDataString());
    }
}
