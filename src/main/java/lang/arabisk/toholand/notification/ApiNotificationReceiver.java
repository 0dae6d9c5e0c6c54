/*
 * Shows a notification built from the extras of an alarm broadcast: title, message, link and image
 * URL. onReceive checks the input and chooses the image path, and both Glide callbacks and the
 * no-image branch end in showNotification. showNotification puts the stored first name into the
 * text, attaches the link and an analytics event, picks a style and posts the notification. The
 * extra keys must match those written by ApiNotificationWorker.scheduleNotificationWithDetails.
 */
package lang.arabisk.toholand.notification;

import android.Manifest;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Random;

import lang.arabisk.toholand.R;

public class ApiNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e("ApiNotificationReceiver", "Context or Intent is null. Aborting notification.");
            return;
        }

        String title = intent.getStringExtra("notificationTitle");
        String message = intent.getStringExtra("notificationMessage");
        String notificationUrl = intent.getStringExtra("notificationUrl");
        String imageUrl = intent.getStringExtra("notificationImageUrl");

        // Title and message are required because showNotification calls replace on both; the link
        // and image URL are optional.
        if (title == null || message == null) {
            Log.e("ApiNotificationReceiver", "Notification title or message is null. Aborting notification.");
            return;
        }

        // An empty image URL counts as absent, so only a non-empty value starts a download.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // The broadcast is kept open until the notification is posted after the download.
            PendingResult pendingResult = goAsync();
            Glide.with(context)
                    .asBitmap()
                    .load(imageUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The notification is posted only once Glide delivers the bitmap, so
                            // it appears later than one sent through the no-image branch.
                            showNotification(context, title, message, notificationUrl, resource);
                            pendingResult.finish();
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            Log.e("ApiNotificationReceiver", "Failed to load image. Showing notification without image.");
                            // A failed download still shows the notification, using the text style
                            // instead of the picture.
                            showNotification(context, title, message, notificationUrl, null);
                            pendingResult.finish();
                        }
                    });
        } else {
            showNotification(context, title, message, notificationUrl, null);
        }
    }

    private void showNotification(Context context, String title, String message, String url, Bitmap image) {
        // On Android 13 and later, posting needs the POST_NOTIFICATIONS permission at run time;
        // without it the method returns and the notification is dropped, not queued.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.d("ApiNotificationWorker", "Permission for POST_NOTIFICATIONS is not granted.");
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("MyAppPrefs", Context.MODE_PRIVATE);
        // Falls back to User when no first name is stored, so a title of Hi [NAME] becomes Hi
        // User.
        String userName = prefs.getString("first_name", "User");

        // Every [NAME] occurrence is replaced, but the analytics event below receives the original
        // title with the placeholder still in it.
        String finalTitle = title.replace("[NAME]", userName);
        String finalMessage = message.replace("[NAME]", userName);

        String channelId = "holand_api_channel_id";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_swipe)
                .setContentTitle(finalTitle)
                .setContentText(finalMessage)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true);

        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));

            // The analytics event is logged here, while the notification is being built, for every
            // notification that carries a link.
            logNotificationClick(context, url, title);

            // Intents with different URLs give distinct PendingIntents even though all use request
            // code 0; FLAG_IMMUTABLE stops the receiving app from altering the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }

        if (image != null) {
            // With a bitmap the expanded view shows the picture, and bigLargeIcon(null) hides the
            // large icon there; without one the full message is shown as expandable text.
            builder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(image)
                    .bigLargeIcon(null));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(finalMessage));
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // A random id means a later notification normally does not replace one still on screen.
        notificationManager.notify(new Random().nextInt(), builder.build());
        Log.d("ApiNotificationWorker", "Notification shown: " + finalTitle);
    }

    private void logNotificationClick(Context context, String url, String title) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle analyticsData = new Bundle();
        analyticsData.putString("notification_title_holand", title);
        analyticsData.putString("clicked_url", url);
        firebaseAnalytics.logEvent("notification_title_holand", analyticsData);

        Log.d("ApiNotificationWorker", "Notification click logged: " + url);
    }
}
