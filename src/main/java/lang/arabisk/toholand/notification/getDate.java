/*
 * Wraps the reminder preferences file: an on/off flag plus an hour and minute. Reads default to
 * on, 21 and 0. Each setter commits synchronously, so it returns only after the value is written.
 */
package lang.arabisk.toholand.notification;

import android.content.Context;
import android.content.SharedPreferences;

import lang.arabisk.toholand.utils.Constant;

public class getDate {
    private SharedPreferences SharedReminder;
    private SharedPreferences.Editor ReminderEditor;

    public getDate(Context context) {
        SharedReminder = context.getSharedPreferences(Constant.REMINDER_PREF, Context.MODE_PRIVATE);
        // One editor is kept for the object's lifetime and reused by every setter.
        ReminderEditor = SharedReminder.edit();
    }

    public boolean getReminderStatus() {
        return SharedReminder.getBoolean(Constant.REMINDER_STATUS, true);
    }

    public void setReminderStatus(boolean ReminderStatus) {
        ReminderEditor.putBoolean(Constant.REMINDER_STATUS, ReminderStatus);
        ReminderEditor.commit();
    }

    public int get_hour() {
        // Constant.HOUR and Constant.MIN are key names; the defaults 21 and 0 are given here,
        // independent of those key strings.
        return SharedReminder.getInt(Constant.HOUR, 21);
    }
    public void set_hour(int hour) {
        ReminderEditor.putInt(Constant.HOUR, hour);
        ReminderEditor.commit();
    }
    public int get_min() {
        return SharedReminder.getInt(Constant.MIN, 0);
    }
    public void set_min(int min) {
        ReminderEditor.putInt(Constant.MIN, min);
        ReminderEditor.commit();
    }
}
