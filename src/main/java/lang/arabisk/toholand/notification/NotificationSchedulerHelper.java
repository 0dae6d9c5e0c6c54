/*
 * Posts at most one notification per call, built from a database row and gated by a daytime
 * window. checkNotificationTimingAndSend asks NotificationTimeHelper whether the current hour is
 * allowed. Only then does it open the database and read the first notify row. It picks the text
 * column that matches the language name stored by FragmentSettings and hands it to
 * NotificationScheduler.showNotification, together with column 15 and column 0. The cursor and
 * database are closed after every attempt that reaches the query.
 */
package lang.arabisk.toholand.notification;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import lang.arabisk.toholand.data.DatabaseHelper;
import lang.arabisk.toholand.fragment.FragmentSettings;

public class NotificationSchedulerHelper {
    private static final String TAG = "NotificationSchedulerHelper";
    /**
     * Created once per helper in the constructor and opened and closed around each send, so one
     * helper can be reused for repeated checks.
     */
    private DatabaseHelper db;

    /**
     * The constructor only prepares the database helper; posting is left to
     * checkNotificationTimingAndSend and its time-window check.
     */
    public NotificationSchedulerHelper(Context context) {
        this.db = new DatabaseHelper(context);
    }

    /**
     * Outside the window this only logs; nothing is queued or retried here, so the next call is
     * the next chance to post.
     */
    public void checkNotificationTimingAndSend(Context context) {
        if (NotificationTimeHelper.isWithinAllowedTime()) {
            sendNotificationFromDatabase(context);
        } else {
            Log.d(TAG, "Outside allowed time range. Skipping notification.");
        }
    }

    private void sendNotificationFromDatabase(Context context) {
        db.openDataBase();
        Cursor itemNotify = db.getItemNotify();
        // An empty result makes moveToFirst false and nothing is posted. When several rows come
        // back, only the first is used.
        if (itemNotify.moveToFirst()) {
            // Column layout of the notify row: id, then one text column per language, then the title
            String data = itemNotify.getString(0);
            // Indices are fixed and not in language order (Turkish 9, Ukrainian 12, English 13),
            // so reordering the table's columns would send the wrong text without any error.
            String Swedish = itemNotify.getString(4);
            String French = itemNotify.getString(5);
            String Turkish = itemNotify.getString(9);
            String German = itemNotify.getString(7);
            String Spanish = itemNotify.getString(6);
            String Italian = itemNotify.getString(8);
            String Russian = itemNotify.getString(10);
            String Arabic = itemNotify.getString(11);
            String English = itemNotify.getString(13);
            String Ukrainian = itemNotify.getString(12);
            String Persian = itemNotify.getString(14);
            String Name = itemNotify.getString(15);
            String Portuguese = itemNotify.getString(16);
            String Chinese = itemNotify.getString(17);

            // Matching is exact and case-sensitive against the names below.
            String SaveChoice = FragmentSettings.GetSaveChoice(context);
            switch (SaveChoice) {
                case "Ukrainian":
                    NotificationScheduler.showNotification(context, Name, Ukrainian, data);
                    break;
                case "Russian":
                    NotificationScheduler.showNotification(context, Name, Russian, data);
                    break;
                case "English":
                    NotificationScheduler.showNotification(context, Name, English, data);
                    break;
                case "Arabic":
                    NotificationScheduler.showNotification(context, Name, Arabic, data);
                    break;
                case "Swedish":
                    NotificationScheduler.showNotification(context, Name, Swedish, data);
                    break;
                case "Turkish":
                    NotificationScheduler.showNotification(context, Name, Turkish, data);
                    break;
                case "German":
                    NotificationScheduler.showNotification(context, Name, German, data);
                    break;
                case "French":
                    NotificationScheduler.showNotification(context, Name, French, data);
                    break;
                case "Spanish":
                    NotificationScheduler.showNotification(context, Name, Spanish, data);
                    break;
                case "Italian":
                    NotificationScheduler.showNotification(context, Name, Italian, data);
                    break;
                case "Persian":
                    NotificationScheduler.showNotification(context, Name, Persian, data);
                    break;
                case "Portuguese":
                    NotificationScheduler.showNotification(context, Name, Portuguese, data);
                    break;
                case "Chinese":
                    NotificationScheduler.showNotification(context, Name, Chinese, data);
                    break;
                // Any name not listed, for example "english" in lower case or a language without a
                // case, falls back to the English text.
                default:
                    NotificationScheduler.showNotification(context, Name, English, data);
                    break;
            }
        }
        // Closing sits outside the if, so the empty-cursor path also releases the cursor and
        // database.
        itemNotify.close();
        db.close();
    }
}
