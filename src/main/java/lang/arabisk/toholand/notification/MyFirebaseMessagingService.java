package lang.arabisk.toholand.notification;

import static android.Manifest.permission.POST_NOTIFICATIONS;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import lang.arabisk.toholand.ActivityMain;
import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activities.LessonActivity;
import lang.arabisk.toholand.activity.ChatViewActivity;
import lang.arabisk.toholand.fragment.FragmentSettings;

/**
 * Handles data messages: a title of "notifchek" triggers local scheduling, anything else is shown
 * as a notification with name substitution and page or link routing.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMService";
    private static final String CHANNEL_ID = "fcm_holand_channel_id";
    private FirebaseAnalytics firebaseAnalytics;
    private SharedPreferences prefs;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        // Retrieve data from the message
        Map<String, String> data = remoteMessage.getData();
        // Falls back to "User" when no first name has been stored, so the {name} placeholder is
        // always filled.
        String val = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
                .getString("first_name", "User");

        String title = data.get("title");
        String messageBody = data.get("message");
        String messageImage = data.get("image");
        String messageLink = data.get("link");
        // When present, page takes priority over link in showNotification, even if it matches no
        // known case.
        String pageValue = data.get("page"); // Extract the target page key


        // Check if the title is "notifchek"

        if (title != null && title.equalsIgnoreCase("notifchek")) {
            // If title is "notifchek", check and schedule the notifications
            checkAndScheduleNotifications();
        } else {
            // Otherwise, show the notification
            showNotification(title, messageBody, messageImage, messageLink, pageValue, val);
        }


    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
    }

    /**
     * The permission check comes first so nothing is fetched or logged for a notification that
     * cannot be posted.
     */
    private void showNotification(String title, String message, String imageUrl, String link, String page, String val) {
        if (ActivityCompat.checkSelfPermission(MyFirebaseMessagingService.this, POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

            Log.e(TAG, "Permission not granted. Notification will not be shown.");
            return; // Exit the method if permission is not granted
        }
        // Replace placeholders with actual values if present
        if (message != null && val != null && !val.isEmpty()) {
            // The name is put in as plain text; "Sam" turns "Hi {name}" into "Hi Sam".
            message = message.replace("{name}", val);
        }

        // Replace {name} placeholder in the title with val if present
        if (title != null && val != null && !val.isEmpty()) {
            title = title.replace("{name}", val);
        }


        Intent intent;

        // Determine the activity based on the "page" key
        if (page != null) {
            // Unknown page values fall through to ActivityMain; these intents carry no extra
            // flags, unlike the link and fallback branches.
            switch (page) {
                case "grama":
                    intent = new Intent(this, LessonActivity.class);

                    break;
                case "settings":
                    intent = new Intent(this, ActivityMain.class).putExtra("page", "settings");

                    break;
                case "chat":
                    intent = new Intent(this, ChatViewActivity.class);

                    break;

                default:
                    intent = new Intent(this, ActivityMain.class); // Default activity if page not matched
                    break;
            }
        } else if (link != null && !link.isEmpty()) {
            // Process the link if page is not set
            if (!link.startsWith("http://") && !link.startsWith("https://")) {
                // Adds a scheme to bare hosts so ACTION_VIEW can resolve the Uri.
                link = "http://" + link;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Retrieve the stored first_name value
            String firstName = getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE)
                    .getString("first_name", "User");

            // Log Firebase Analytics event
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MyFirebaseMessagingService.this);
            // This event is logged when the notification is built, not when the user taps it.
            Bundle bundle = new Bundle();
            bundle.putString("notification_title", title);
            bundle.putString("clicked_url", link);
            bundle.putString("first_name", firstName);  // Include the stored first_name
            firebaseAnalytics.logEvent("notification_click", bundle);
        } else {
            intent = new Intent(this, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // Create PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_pages) // Make sure this is WHITE on transparent
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(Color.RED)
                .setVibrate(new long[]{0, 1000, 500, 1000})
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message)); // Use BigTextStyle for full content visibility

        // Handle image notifications
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Network fetch runs on the messaging callback thread; a decoding failure yields a
            // null bitmap rather than an exception.
            try (InputStream in = new URL(imageUrl).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle().bigPicture(bitmap);
                // Replaces the BigTextStyle set above, so image notifications lose the expanded
                // text view.
                builder.setStyle(bigPicStyle);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }






        // Show the notification
        NotificationManagerCompat.from(this).notify(0, builder.build());
    }


    /**
     * Reads the stored interval and stores 16 minutes when none exists, then starts the local
     * alarm chain only if notifications are enabled and no alarm is pending.
     */
    private void checkAndScheduleNotifications() {
        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isEnabled = settingsPrefs.getBoolean("notifications_enabled", false);

        if (isEnabled) {
            Log.d("NotificationScheduler", "الإشعارات مفعلة. التحقق من حالة الجدولة...");

            // Retrieve the stored interval, default to 16 if not set
            int interval = settingsPrefs.getInt("notification_interval", -1); // -1 as a placeholder for unset value

            // If interval is not set, set it to the default value
            if (interval == -1) {
                interval = 16; // Default interval
                settingsPrefs.edit().putInt("notification_interval", interval).apply(); // Save default to preferences
                Log.d("NotificationScheduler", "تم تعيين الفاصل الزمني الافتراضي إلى: " + interval + " دقيقة.");
            }

            // The check looks at request code 0 only, so a pending second alarm (code 1) alone
            // counts as not scheduled.
            if (!NotificationScheduler.isNotificationScheduled(this)) {
                Log.d("NotificationScheduler", "الإشعارات غير مجدولة. جاري الجدولة الآن...");

                // Use the retrieved interval when scheduling the notification
                NotificationScheduler.scheduleOrCancelNotification(this, true); // Start scheduling notifications

                Log.d("NotificationScheduler", "تم جدولة الإشعارات بفاصل زمني: " + interval + " دقيقة.");
            } else {
                Log.d("NotificationScheduler", "الإشعارات مجدولة بالفعل. لا حاجة للجدولة.");
            }
        } else {
            Log.d("NotificationScheduler", "الإشعارات غير مفعلة. لن يتم تنفيذ أي إجراء.");
        }

        // Runs regardless of notifications_enabled; the worker is enqueued whenever no
        // ApiNotificationAlarmReceiver broadcast with code 0 exists.
        if (!areNotificationsScheduled()) {
            Log.d("ApiNotificationWorker", "Notifications are not scheduled. Scheduling now...");
            scheduleApiNotificationWorker(this);
        } else {
            Log.d("ApiNotificationWorker", "Notifications are already scheduled.");
        }
    }

    private void scheduleApiNotificationWorker(Context context) {
        Log.d(TAG, "Scheduling ApiNotificationWorker using WorkManager.");

        // Create a one-time work request
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(ApiNotificationWorker.class).build();

        // Enqueue the work request
        WorkManager.getInstance(context).enqueue(workRequest);

        Log.d(TAG, "OneTimeWorkRequest for ApiNotificationWorker has been enqueued.");
    }

    private boolean areNotificationsScheduled() {
        Intent intent = new Intent(this, ApiNotificationAlarmReceiver.class);
        // FLAG_NO_CREATE returns null instead of creating, making this a pure existence test for a
        // matching PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        return pendingIntent != null;
    }
}
