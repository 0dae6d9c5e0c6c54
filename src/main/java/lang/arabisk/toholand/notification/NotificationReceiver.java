package lang.arabisk.toholand.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

/**
 * Drives a two-alarm cycle: code 0 sends and schedules code 1, code 1 sends and schedules code 0,
 * each after the stored interval.
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: Notification triggered.");

        // التحقق مما إذا كان الوقت الحالي ضمن النطاق المسموح به
        if (!NotificationTimeHelper.isWithinAllowedTime()) {
            // Outside allowed hours nothing is sent and the chain resumes with a code 0 alarm at
            // the next 8:00.
            Log.d(TAG, "Outside allowed time range, scheduling for the next day.");
            NotificationScheduler.scheduleNextDayNotification(context);
            return;  // إذا لم يكن الوقت مناسبًا، نقوم فقط بجدولة الإشعار التالي دون إرسال إشعار الآن
        }

        // Log to ensure we reach the point after the time check
        Log.d(TAG, "Within allowed time range: Proceeding with notification");

        // الحصول على requestCode من الـ Intent
        int requestCode = intent.getIntExtra("requestCode", -1);
        // -1 means the intent had no requestCode extra; it lands in the unknown branch and ends
        // the chain.
        Log.d(TAG, "onReceive: Received requestCode = " + requestCode);

        // استرجاع الفاصل الزمني من الإعدادات
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Default of 16 minutes matches the value stored by the messaging service when none was
        // set.
        int interval = preferences.getInt("notification_interval", 16); // الافتراضي هو 16 دقيقة

        // تحديد الإجراء بناءً على requestCode
        if (requestCode == 0) {
            // التعامل مع الإشعار الأول
            Log.d(TAG, "onReceive: Triggering the first notification.");
            NotificationSchedulerHelper notificationSchedulerHelper = new NotificationSchedulerHelper(context);
            notificationSchedulerHelper.checkNotificationTimingAndSend(context);  // إرسال الإشعار الأول

            // جدولة الإشعار الثاني بعد الفاصل الزمني المحدد
            Log.d(TAG, "onReceive: Scheduling the second notification.");
            // Scheduling after sending keeps the cycle alive even if no notification was actually
            // sent.
            NotificationScheduler.scheduleNextNotification(context, interval);  // جدولة الإشعار الثاني
        } else if (requestCode == 1) {
            // التعامل مع الإشعار الثاني
            Log.d(TAG, "onReceive: Triggering the second notification.");
            NotificationSchedulerHelper notificationSchedulerHelper = new NotificationSchedulerHelper(context);
            notificationSchedulerHelper.checkNotificationTimingAndSend(context);  // إرسال الإشعار الثاني

            // إعادة جدولة الإشعار الأول
            Log.d(TAG, "onReceive: Rescheduling the first notification.");
            // startNotificationSchedule repeats the time-window check, so late in the day this
            // defers to 8:00 instead.
            NotificationScheduler.startNotificationSchedule(context, interval);  // جدولة الإشعار الأول مرة أخرى
        } else {
            Log.d(TAG, "onReceive: Unknown requestCode. No action taken.");
        }
    }
}
