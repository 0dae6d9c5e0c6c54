/*
 * Fetches up to four daily times from the server and, for each time still ahead today, fetches the
 * notification list, picks one entry at random and arms an exact alarm that delivers it to
 * ApiNotificationReceiver. Control passes from doWork to fetchNotificationTimesAndSchedule, then
 * to scheduleNotificationAtTime for each time, then to scheduleRandomNotificationAtTime and
 * scheduleNotificationWithDetails. Both requests run on the worker's thread and hand their outcome
 * to a Retrofit callback, so every later step runs inside a callback, before doWork returns.
 */
package lang.arabisk.toholand.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.List;
import java.util.Random;

import lang.arabisk.toholand.api.ApiClient;
import lang.arabisk.toholand.api.ApiService;
import lang.arabisk.toholand.model.Notification;
import lang.arabisk.toholand.model.NotificationResponse;
import lang.arabisk.toholand.model.NotificationTimes;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiNotificationWorker extends Worker {
    private static final String BASE_URL = "https://api-host.example/api/";
    private static final String TAG = "ApiNotificationWorker";

    public ApiNotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public Result doWork() {
        Log.d(TAG, "doWork: Starting notification worker");
        Context context = getApplicationContext();
        fetchNotificationTimesAndSchedule(context);
        // Success is reported once the requests have run and their alarms are armed; outcomes
        // inside the callbacks are only logged and never reach WorkManager, so they cause no retry.
        return Result.success();
    }

    private void fetchNotificationTimesAndSchedule(final Context context) {
        // A new Retrofit instance with the Gson converter is built from BASE_URL on each run,
        // while the notification list below comes through ApiClient.getClient.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ApiService apiService = retrofit.create(ApiService.class);

        Call<NotificationTimes> call = apiService.getNotificationTimes();
        execute(call, new Callback<NotificationTimes>() {
            @Override
            public void onResponse(Call<NotificationTimes> call, Response<NotificationTimes> response) {
                // A non-2xx reply or a missing body is logged, and nothing is scheduled on that
                // run.
                if (response.isSuccessful() && response.body() != null) {
                    NotificationTimes times = response.body();
                    Log.d(TAG, "fetchNotificationTimesAndSchedule: Successfully fetched times: "
                            + times.getTime_1() + ", " + times.getTime_2() + ", "
                            + times.getTime_3() + ", " + times.getTime_4());

                    // Each of the four times is handled on its own, and a null or empty one is
                    // skipped without affecting the others.
                    scheduleNotificationAtTime(context, times.getTime_1());
                    scheduleNotificationAtTime(context, times.getTime_2());
                    scheduleNotificationAtTime(context, times.getTime_3());
                    scheduleNotificationAtTime(context, times.getTime_4());
                } else {
                    Log.e(TAG, "fetchNotificationTimesAndSchedule: Failed to get notification times.");
                }
            }

            @Override
            public void onFailure(Call<NotificationTimes> call, Throwable t) {
                Log.e(TAG, "fetchNotificationTimesAndSchedule: onFailure - Failed to fetch notification times.", t);
            }
        });
    }

    /**
     * Runs the call on the calling thread and hands its outcome to the callback, as enqueue would
     * later on another thread.
     */
    private static <T> void execute(Call<T> call, Callback<T> callback) {
        Response<T> response;
        try {
            response = call.execute();
        } catch (Exception e) {
            callback.onFailure(call, e);
            return;
        }
        callback.onResponse(call, response);
    }

    private void scheduleNotificationAtTime(Context context, String time) {
        if (time != null && !time.isEmpty()) {
            // Expects text such as 14:30, split on the colon into hour 14 and minute 30; both
            // parts must be integers or parseInt throws, and any third part is ignored because
            // seconds are set to 0.
            String[] timeParts = time.split(":");
            int hour = Integer.parseInt(timeParts[0]);
            int minute = Integer.parseInt(timeParts[1]);

            // The calendar starts from now, so only the hour, minute and second change and the
            // date stays today.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);

            Log.d(TAG, "scheduleNotificationAtTime: Scheduling notification at " + calendar.getTime());

            // Only future times are scheduled; unlike ApiNotificationScheduler, a past time is
            // skipped rather than moved to tomorrow. Example: a run at 9:00 with times 08:00 and
            // 18:00 schedules only 18:00.
            if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                // URL is fetched inside scheduleRandomNotificationAtTime
                scheduleRandomNotificationAtTime(context, calendar.getTimeInMillis());
            } else {
                Log.d(TAG, "scheduleNotificationAtTime: Skipped notification as the time has passed.");
            }
        } else {
            Log.d(TAG, "scheduleNotificationAtTime: Skipping empty or null time");
        }
    }

    private void scheduleRandomNotificationAtTime(Context context, long triggerTimeMillis) {
        Log.d(TAG, "scheduleRandomNotificationAtTime: Fetching a random notification");

        // Each scheduled time makes its own list request, so four future times fetch the list four
        // times, and each alarm gets an independent random pick that may repeat another's.
        Retrofit retrofit = ApiClient.getClient(context);
        ApiService apiService = retrofit.create(ApiService.class);

        Call<NotificationResponse> call = apiService.getNotifications();
        execute(call, new Callback<NotificationResponse>() {
            @Override
            public void onResponse(Call<NotificationResponse> call, Response<NotificationResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<Notification> notifications = response.body().getNotifications();

                    // A successful body must give a non-null list here, since isEmpty is called on
                    // it directly; an empty list is logged and schedules nothing.
                    if (!notifications.isEmpty()) {
                        Random random = new Random();
                        // nextInt(size) gives an index from 0 to size - 1; with three entries it
                        // returns 0, 1 or 2.
                        Notification randomNotification = notifications.get(random.nextInt(notifications.size()));

                        String title = randomNotification.getTitle(); // No default value
                        String message = randomNotification.getMessage(); // No default value
                        String imageUrl = randomNotification.getImageurl(); // No default value
                        String url = randomNotification.getUrl(); // Fetch URL directly from API response

                        scheduleNotificationWithDetails(context, title, message, imageUrl, url, triggerTimeMillis);
                    } else {
                        Log.e(TAG, "scheduleRandomNotificationAtTime: No notifications available.");
                    }
                } else {
                    Log.e(TAG, "scheduleRandomNotificationAtTime: Failed to fetch notifications.");
                }
            }

            @Override
            public void onFailure(Call<NotificationResponse> call, Throwable t) {
                Log.e(TAG, "scheduleRandomNotificationAtTime: Failed to fetch notifications from API", t);
            }
        });
    }

    private void scheduleNotificationWithDetails(Context context, String title, String message, String imageUrl, String url, long triggerTimeMillis) {
        Log.d(TAG, "scheduleNotificationWithDetails: Scheduling notification with title: " + title + " at " + triggerTimeMillis);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The extra keys must match what ApiNotificationReceiver reads, and a null title or
        // message stored here makes that receiver drop the notification.
        Intent notificationIntent = new Intent(context, ApiNotificationReceiver.class);
        notificationIntent.putExtra("notificationTitle", title);
        notificationIntent.putExtra("notificationMessage", message);
        notificationIntent.putExtra("notificationImageUrl", imageUrl);
        notificationIntent.putExtra("notificationUrl", url);  // Include URL

        // The random request code keeps the alarms apart. With one fixed code and
        // FLAG_UPDATE_CURRENT they would share a PendingIntent, each new alarm would replace the
        // previous one, and only one notification would remain.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, new Random().nextInt(), notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setExactAndAllowWhileIdle fires even during Doze on API 23 and later; setExact
            // covers older releases.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTimeMillis, pendingIntent);
            Log.d(TAG, "scheduleNotificationWithDetails: Scheduled with setExactAndAllowWhileIdle at " + triggerTimeMillis);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTimeMillis, pendingIntent);
            Log.d(TAG, "scheduleNotificationWithDetails: Scheduled with setExact at " + triggerTimeMillis);
        }
    }
}
