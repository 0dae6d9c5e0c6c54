/*
 * Runs a two-alarm reminder cycle through AlarmManager and builds the reminder notification.
 * startNotificationSchedule arms a broadcast to NotificationReceiver with requestCode 0 set
 * interval minutes ahead, and scheduleNextNotification arms the code 1 counterpart. The receiver
 * alternates between the two alarms. Outside NotificationTimeHelper's allowed window,
 * scheduleNextDayNotification parks the cycle at 8:00. scheduleOrCancelNotification is the on/off
 * entry point, cancelReminder removes both alarms and isNotificationScheduled tests for the code 0
 * PendingIntent. showNotification posts under id 0 a title made from the stored first name and a
 * random string, using a custom layout or big-text style.
 */
package lang.arabisk.toholand.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import lang.arabisk.toholand.R;
import lang.arabisk.toholand.activity.ActivityNotify;

public class NotificationScheduler {

    private static final String TAG = "NotificationScheduler";

    // إلغاء أو جدولة الإشعار بناءً على الإعدادات المحفوظة
    public static void scheduleOrCancelNotification(Context context, boolean isEnabled) {
        Log.d(TAG, "scheduleOrCancelNotification: called with isEnabled = " + isEnabled);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (isEnabled) {
            // The interval is in minutes and falls back to 16 only when the key has never been
            // stored.
            int interval = preferences.getInt("notification_interval", 16);  // الفاصل الزمني الافتراضي هو 16 دقيقة
            Log.d(TAG, "scheduleOrCancelNotification: Scheduling notifications with interval = " + interval + " minutes");
            startNotificationSchedule(context, interval);
        } else {
            Log.d(TAG, "scheduleOrCancelNotification: Canceling notifications");
            cancelReminder(context);
        }
    }

    // جدولة الإشعار للغد في تمام الساعة 8:00 صباحاً
    public static void scheduleNextDayNotification(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.putExtra("requestCode", 0);
        // Same PendingIntent code 0 and receiver as startNotificationSchedule, so this replaces
        // any pending code 0 alarm rather than adding a second one; FLAG_UPDATE_CURRENT refreshes
        // the requestCode extra.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // ضبط التقويم ليعمل في تمام الساعة 8:00 صباحاً
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // إذا كان الوقت قد مر بالفعل اليوم، نضيف يومًا واحدًا
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // جدولة الإشعار
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        Log.d(TAG, "Next day notification scheduled for 8 AM.");
    }

    // جدولة أول إشعار مع requestCode = 0 عند بدء البرنامج
    public static void startNotificationSchedule(Context context, int interval) {
        Log.d(TAG, "startNotificationSchedule: Scheduling the first notification.");

        // التحقق من الوقت قبل الجدولة
        if (!NotificationTimeHelper.isWithinAllowedTime()) {
            Log.d(TAG, "Outside allowed time range. Scheduling notification for next day.");
            scheduleNextDayNotification(context);
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // نُنشئ الإشعار الأول بـ requestCode = 0
        Intent intent1 = new Intent(context, NotificationReceiver.class);
        intent1.putExtra("requestCode", 0);  // نُضيف requestCode = 0
        // This code 0 PendingIntent is the one isNotificationScheduled looks up and cancelReminder
        // removes.
        PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // حساب الوقت بناءً على الفاصل الزمني
        long triggerAtMillis1 = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(interval);

        // استخدام setExactAndAllowWhileIdle() لضمان دقة الإشعار الأول
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On Android 6.0 and later, allow-while-idle lets the alarm fire even in Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis1, pendingIntent1);
            Log.d(TAG, "First notification scheduled with setExactAndAllowWhileIdle.");
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis1, pendingIntent1);
            Log.d(TAG, "First notification scheduled with setExact.");
        }
    }

    // جدولة الإشعار الثاني مع requestCode = 1 بعد انتهاء الأول
    public static void scheduleNextNotification(Context context, int interval) {
        Log.d(TAG, "scheduleNextNotification: Scheduling the second notification.");

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // نُنشئ الإشعار الثاني بـ requestCode = 1
        Intent intent2 = new Intent(context, NotificationReceiver.class);
        intent2.putExtra("requestCode", 1);  // نُضيف requestCode = 1
        // Extras are ignored when PendingIntents are compared, so request code 1 is what keeps
        // this alarm from overwriting the pending code 0 one.
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // حساب الوقت بناءً على الفاصل الزمني نفسه (إعادة ضبط وقت الإرسال)
        long triggerAtMillis2 = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(interval);

        // استخدام setExactAndAllowWhileIdle() أو setExact() للإشعار الثاني
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis2, pendingIntent2);
            Log.d(TAG, "Second notification scheduled with setExactAndAllowWhileIdle.");
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis2, pendingIntent2);
            Log.d(TAG, "Second notification scheduled with setExact.");
        }
    }

    // إلغاء التذكير
    public static void cancelReminder(Context context) {
        // These intents lack the requestCode extra but still match the scheduled ones, because
        // matching compares only action, data, type, class and categories, not extras.
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Cancels both the code 0 and the code 1 alarm, so the cycle stops whichever is pending.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, NotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
        // The code 0 PendingIntent itself goes too, so isNotificationScheduled reports no alarm.
        pendingIntent.cancel();
        alarmManager.cancel(PendingIntent.getBroadcast(context, 1, new Intent(context, NotificationReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        Log.d(TAG, "Alarm canceled");
    }

    // عرض الإشعار
    public static void showNotification(Context context, String title, String text2, String id) {
        // title becomes the body text, while text2 and id reach only the tap intent for
        // ActivityNotify.
        Log.d(TAG, "showNotification: Showing notification with ID = " + id);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences prefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        // The emoji is the fallback when no first_name is stored in MyAppPrefs.
        String userName = prefs.getString("first_name", "😊");
        Log.d(TAG, "showNotification: Retrieved user name = " + userName);  // Logging retrieved user name

        // Select a random message from the list
        String[] messages = context.getResources().getStringArray(R.array.random_messages);
        Random random = new Random();
        // An empty random_messages array would make nextInt throw IllegalArgumentException.
        String randomMessage = messages[random.nextInt(messages.length)];
        Log.d(TAG, "showNotification: Selected random message = " + randomMessage);  // Logging selected message

        // Create notification title with the user's name
        String notificationTitle = userName + "! " + randomMessage;

        // Nothing in this class creates this channel; on Android 8.0 and later it must already
        // exist for the notification to appear.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "holand_default_channel_id")
                .setSmallIcon(getNotificationIcon())
                .setColor(Color.BLUE)
                .setAutoCancel(true);

        // The custom-layout branch sets no content title, text or priority; only the fallback adds
        // those, DEFAULT_ALL sound, vibration and lights, and a pink color that overrides the
        // blue.
        if (supportsRemoteViews(context)) {
            Log.d(TAG, "showNotification: Device supports RemoteViews, using custom layout");
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_custom_layout);
            remoteViews.setTextViewText(R.id.notification_title, notificationTitle);
            remoteViews.setTextViewText(R.id.notification_body, title);
            remoteViews.setImageViewResource(R.id.imageView, R.drawable.ic_random);
            builder.setCustomContentView(remoteViews);
        } else {
            Log.d(TAG, "showNotification: Using BigTextStyle for notification");
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
                    .bigText(title);

            builder.setStyle(bigTextStyle)
                    .setContentTitle(notificationTitle)
                    .setContentText(title)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setColor(Color.parseColor("#FF4081"))
                    .setDefaults(NotificationCompat.DEFAULT_ALL);
        }

        Intent notificationIntent = new Intent(context, ActivityNotify.class);
        notificationIntent.putExtra("ID", id);
        notificationIntent.putExtra("Text", title);
        notificationIntent.putExtra("Body", text2);

        // Request code 0 with FLAG_UPDATE_CURRENT rewrites the extras of one shared PendingIntent,
        // so a tap delivers the latest ID, Text and Body.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        // The fixed id 0 replaces the previous reminder instead of stacking.
        notificationManager.notify(0, builder.build());
        Log.d(TAG, "showNotification: Notification displayed");
    }

    private static boolean supportsRemoteViews(Context context) {
        String manufacturer = android.os.Build.MANUFACTURER.toLowerCase();
        Log.d(TAG, "supportsRemoteViews: Checking manufacturer = " + manufacturer);
        try {
            // Each asset line is matched as a substring of the lowercased manufacturer, and an
            // empty line matches every device. A missing asset or read error is logged and the
            // method falls through to true.
            InputStream inputStream = context.getAssets().open("unsupported_manufacturers.txt");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                if (manufacturer.contains(line.toLowerCase())) {
                    reader.close();
                    Log.d(TAG, "supportsRemoteViews: Manufacturer is unsupported");
                    return false;
                }
            }
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "supportsRemoteViews: Error reading unsupported manufacturers file", e);
        }
        Log.d(TAG, "supportsRemoteViews: Device supports RemoteViews");
        return true;
    }

    public static boolean isNotificationScheduled(Context context) {
        Intent intent = new Intent(context, NotificationReceiver.class);
        // FLAG_NO_CREATE returns null when no matching code 0 PendingIntent exists. A true result
        // means the PendingIntent exists, which can remain so after its alarm has fired, until
        // cancelReminder cancels it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        if (pendingIntent != null) {
            Log.d(TAG, "إشعار مجدول موجود بالفعل.");
            return true;
        }

        Log.d(TAG, "لا يوجد إشعار مجدول.");
        return false;
    }

    private static int getNotificationIcon() {
        String iconStyle = "white";
        Log.d(TAG, "getNotificationIcon: Using " + iconStyle + " icon");
        return R.drawable.ic_random;
    }
}
