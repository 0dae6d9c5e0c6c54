/*
 * Arms one exact wake-up alarm for the next 8:00 local time, which fires
 * ApiNotificationAlarmReceiver and so starts the notification worker. It sets a single alarm, not
 * a repeating one; the receiver arms the next one when it fires.
 */
package lang.arabisk.toholand.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

public class ApiNotificationScheduler {
    private static final String TAG = "ApiNotificationWorker";

    public static void scheduleDailyWorker(Context context) {
        Log.d(TAG, "scheduleDailyWorker: Scheduling Worker to run daily at 8 AM");

        // Set up the AlarmManager to start this at the next 8 AM
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 8);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // Set for the next day if past 8 AM
        if (calendar.getTimeInMillis() < System.currentTimeMillis()) {
            // Example: called at 9:30, the calendar first reads 8:00 today, which has passed, so
            // one day is added to get 8:00 tomorrow; called at 7:00, it stays today.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        Intent workerIntent = new Intent(context, ApiNotificationAlarmReceiver.class);
        // Request code 0 and the same Intent give the same PendingIntent on every call, so a new
        // call replaces the earlier alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, workerIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // From API 23 the allow-while-idle variant lets the alarm fire during Doze; older releases
        // use setExact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
}
