/*
 * Runs as WorkManager work, sends one explicit broadcast to NotificationReceiver carrying
 * requestCode 0, then reports success.
 */
package lang.arabisk.toholand.notification;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class DailyNotificationWorker extends Worker {

    private static final String TAG = "DailyNotificationWorker";

    public DailyNotificationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Log.d(TAG, "Daily notification worker running.");

        // Create Intent for NotificationReceiver
        Intent intent = new Intent(getApplicationContext(), NotificationReceiver.class);
        // The extra is stored as an int, so the receiver must read it with getIntExtra under the
        // key requestCode.
        intent.putExtra("requestCode", 0);

        // Send Broadcast to NotificationReceiver
        getApplicationContext().sendBroadcast(intent);
        // sendBroadcast does not wait for the receiver, so what the receiver does never changes
        // the success returned here.
        Log.d(TAG, "Broadcast sent to NotificationReceiver.");

        // Indicate success
        return Result.success();
    }
}
