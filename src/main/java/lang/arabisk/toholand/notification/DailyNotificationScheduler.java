/*
 * Schedules one run of DailyNotificationWorker for the next 8:00 local time through WorkManager,
 * under a unique name shared with the cancel method. The delay is computed once from the current
 * clock and WorkManager treats it as a minimum, so the run can start after 8:00 but not before.
 */
package lang.arabisk.toholand.notification;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class DailyNotificationScheduler {

    private static final String TAG = "DailyNotificScheduler";
    /**
     * Both schedule and cancel use this name. With ExistingWorkPolicy.REPLACE a repeat call
     * cancels the pending run and enqueues a new one, so at most one run stays queued, timed from
     * the latest call.
     */
    private static final String WORK_NAME = "DailyNotificationWork";

    public static void scheduleDailyNotifications(Context context) {
        Log.d(TAG, "Initializing daily notification scheduling with WorkManager.");

        // Set the target time for notifications (e.g., 8:00 AM)
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 8); // Set the desired hour (e.g., 8 AM)
        calendar.set(Calendar.MINUTE, 0);      // Set the minute
        calendar.set(Calendar.SECOND, 0);      // Set the second

        long currentTimeMillis = System.currentTimeMillis();
        long targetTimeMillis = calendar.getTimeInMillis();

        // If the target time has already passed today, schedule for the next day
        if (targetTimeMillis < currentTimeMillis) {
            // Example: at 21:00 the 8:00 target for today has passed, so it moves to 8:00 tomorrow
            // and the delay becomes 11 hours.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            targetTimeMillis = calendar.getTimeInMillis();
        }

        // Calculate the initial delay
        long initialDelay = targetTimeMillis - currentTimeMillis;
        // Integer division truncates, so a delay of 90.5 minutes is logged as 90.
        Log.d(TAG, "Notification scheduled to run in " + (initialDelay / (60 * 1000)) + " minutes.");

        // Define constraints for the WorkRequest; below API 23 the run has none
        Constraints constraints = Constraints.NONE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Battery-not-low makes WorkManager hold the run while the battery is low, which can
            // push it well past 8:00.
            constraints = new Constraints.Builder()
                    .setRequiresBatteryNotLow(true) // Don't run if battery is low
                    .setRequiresDeviceIdle(false)   // Run even if device is active
                    .build();
        }

        // Create a OneTimeWorkRequest to run the notification worker after the initial delay
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(DailyNotificationWorker.class)
                .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                .setConstraints(constraints)
                .build();

        // Enqueue the work request, replacing any existing work with the same name
        WorkManager.getInstance(context).enqueueUniqueWork(
                WORK_NAME,
                ExistingWorkPolicy.REPLACE,
                workRequest
        );

        Log.d(TAG, "Daily notification work scheduled.");
    }

    /**
     * Cancels by WORK_NAME, so only work enqueued by scheduleDailyNotifications is affected, and
     * nothing happens if none is pending.
     */
    public static void cancelDailyNotifications(Context context) {
        Log.d(TAG, "Cancelling daily notifications in WorkManager.");

        // Cancel the unique work by name
        WorkManager.getInstance(context).cancelUniqueWork(WORK_NAME);

        Log.d(TAG, "Daily notifications cancelled.");
    }
}
