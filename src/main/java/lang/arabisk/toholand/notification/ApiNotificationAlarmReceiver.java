/*
 * Turns an alarm broadcast into WorkManager work: each receipt enqueues one ApiNotificationWorker
 * run, so the network steps run under WorkManager rather than inside the short-lived receiver, and
 * arms the alarm for the next 8:00.
 */
package lang.arabisk.toholand.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

public class ApiNotificationAlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "ApiNotificationWorker";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: Alarm received, starting ApiNotificationWorker");

        // Schedule a one-time WorkManager job to run immediately
        OneTimeWorkRequest workRequest = new OneTimeWorkRequest.Builder(ApiNotificationWorker.class).build();
        // This is a plain enqueue, not unique work, so two alarms arriving close together start
        // two separate worker runs.
        WorkManager.getInstance(context).enqueue(workRequest);
        // The alarm fires once, so the next day's run is armed here.
        ApiNotificationScheduler.scheduleDailyWorker(context);
    }
}
