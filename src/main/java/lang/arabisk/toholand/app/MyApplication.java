package lang.arabisk.toholand.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import lang.arabisk.toholand.R;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";

    private FirebaseAnalytics firebaseAnalytics;

    @Override
    public void onCreate() {
        super.onCreate();

        // Initialize Firebase Analytics
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Initialize Firebase Cloud Messaging to subscribe to the topic
        FirebaseMessaging.getInstance().subscribeToTopic(getString(R.string.topic_name))
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        Log.d("Subscription", "Subscribed to topic successfully");
                    } else {
                        Log.e("Subscription", "Failed to subscribe to topic");
                    }
                });

        // Create notification channels
        createNotificationChannels();
    }


    private void createNotificationChannels() {
        // Check if channels already created using SharedPreferences
        SharedPreferences sharedPreferences = getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);
        // The flag is kept in app preferences, so channels are built once per install; clearing
        // app data runs this again.
        if (sharedPreferences.getBoolean("channelsCreated", false)) {
            // Channels already created, so we exit early
            Log.d("NotificationChannel", "Channels already created. Skipping creation.");
            return;
        }

        // Create Notification Channels if they haven't been created yet
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationManager to handle notifications
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            // Returning here leaves the flag unset, so the next process start tries again.
            if (notificationManager == null) {
                Log.e("NotificationChannel", "NotificationManager is null. Could not create channels.");
                return;  // Exit if NotificationManager is null
            }

            // Channel 1: Random notifications channel
            NotificationChannel channelRandom = new NotificationChannel(
                    "holand_default_channel_id",
                    "Default Channel", // Channel name
                    NotificationManager.IMPORTANCE_DEFAULT // Importance level
            );
            channelRandom.setDescription("Channel for Random notifications");
            channelRandom.enableLights(true);
            channelRandom.setLightColor(Color.BLUE);
            channelRandom.enableVibration(true);
            // Alternating off/on durations in ms: wait 100, buzz 200, wait 300, buzz 400.
            channelRandom.setVibrationPattern(new long[]{100, 200, 300, 400});
            notificationManager.createNotificationChannel(channelRandom); // Create channel

            // Channel 2: High importance — notifications from API
            NotificationChannel channelHigh = new NotificationChannel(
                    "holand_api_channel_id",
                    "Default Channel Api", // Channel name
                    NotificationManager.IMPORTANCE_HIGH // Importance level
            );
            channelHigh.setDescription("Channel for notifications FROM API");
            channelHigh.enableLights(true);
            channelHigh.setLightColor(Color.BLUE);
            channelHigh.enableVibration(true);
            channelHigh.setVibrationPattern(new long[]{100, 200, 300, 400});
            notificationManager.createNotificationChannel(channelHigh);  // Create channel

            // Channel 3: Default notifications channel
            NotificationChannel channelDef = new NotificationChannel(
                    "fcm_holand_channel_id",
                    "Default Channel FCM", // Channel name
                    NotificationManager.IMPORTANCE_HIGH // Importance level
            );
            channelDef.setDescription("Channel for Default notifications");
            channelDef.enableLights(true);
            channelDef.setLightColor(Color.BLUE);
            channelDef.enableVibration(true);
            channelDef.setVibrationPattern(new long[]{100, 200, 300, 400});
            notificationManager.createNotificationChannel(channelDef);  // Create channel

            // Log to indicate channels are created
            Log.d("NotificationChannel", "All notification channels created.");

            // Save in SharedPreferences that channels were created
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Written only after all three channels exist, so a crash midway leads to a full
            // retry.
            editor.putBoolean("channelsCreated", true);
            editor.apply(); // Mark channels as created
        } else {
            // Log if the device doesn't support NotificationChannel (API level < 26)
            Log.w("NotificationChannel", "Device does not support NotificationChannel (API < 26).");
        }
    }

    // Check if network is available
    private boolean isNetworkAvailable() {
        // Uses the deprecated NetworkInfo path; the result is true only when an active network
        // reports connected.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
