/*
 * Turns an incoming Firebase data message into one system notification. onMessageReceived reads
 * the title, message, image and link keys from the data map and passes them to showNotification.
 * showNotification picks a tap target: the link opened with ACTION_VIEW, or ActivityMain when
 * there is no link. It then optionally downloads the image into a big-picture style, creates the
 * channel on Android 8.0 and later, and posts under id 0 only if POST_NOTIFICATIONS is granted.
 * onNewToken only logs the refreshed registration token.
 */
package lang.arabisk.toholand.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import lang.arabisk.toholand.ActivityMain;
import lang.arabisk.toholand.R;

public class FCM extends FirebaseMessagingService {

    private static final String TAG = "FCMService";
    private static final String CHANNEL_ID = "default_channel_id";
    private static final int REQUEST_CODE_POST_NOTIFICATIONS = 101; // رمز طلب الإذن

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Message data payload: " + remoteMessage.getData());

        // استخراج البيانات من الإشعار
        Map<String, String> data = remoteMessage.getData();
        // Keys missing from the data map come back as null; a null title or message goes to the
        // builder unchanged, while a null image or link simply skips its branch.
        String title = data.get("title");
        String message = data.get("message");
        String imageUrl = data.get("image");
        String link = data.get("link");

        // عرض الإشعار
        showNotification(title, message, imageUrl, link);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
    }

    private void showNotification(String title, String message, String imageUrl, String link) {

        // إنشاء Intent لفتح الرابط
        Intent intent;
        if (link != null && !link.isEmpty()) {
            // إذا لم يكن الرابط يحتوي على "http://" أو "https://"، نقوم بإضافة "http://"
            if (!link.startsWith("http://") && !link.startsWith("https://")) {
                link = "http://" + link;
            }
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            // إضافة الأعلام لتحسين التوجيه
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            intent = new Intent(this, ActivityMain.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        // Request code 0 is shared by every message, so FLAG_CANCEL_CURRENT voids the previous
        // PendingIntent before creating the new one; FLAG_IMMUTABLE is required on Android 12 and
        // later.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // بناء الإشعار مع الألوان والاهتزاز
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notify)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setColor(Color.BLUE)  // إضافة لون للإشعار
                .setVibrate(new long[]{0, 1000, 500, 1000}); // إضافة نمط الاهتزاز

        // إضافة صورة للإشعار إذا توفر رابطها
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // Any IOException is printed and the notification is still posted, just without the
            // picture.
            try (InputStream input = new URL(imageUrl).openConnection().getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(input);
                NotificationCompat.BigPictureStyle bigPicStyle = new NotificationCompat.BigPictureStyle()
                        .bigPicture(bitmap);
                builder.setStyle(bigPicStyle);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Crear el canal de notificación en versiones de Android 8.0 y superiores
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel with an existing id does not reset an importance the user has
            // changed, so running this on every message is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Default Channel",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Channel for default notifications");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // Mostrar la notificación
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // The permission check comes after the download and channel setup, so that work is done
        // even when nothing ends up posted.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            // A service cannot request permissions; skip the notification
            Log.e(TAG, "Permission not granted. Notification will not be shown.");
            return;
        }
        // The fixed id 0 means each new message replaces the previous notification instead of
        // stacking.
        notificationManagerCompat.notify(0, builder.build());
    }

}
