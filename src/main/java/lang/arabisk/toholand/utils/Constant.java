/*
 * Shared keys and settings: notification bundle keys, preference file names and keys, and two
 * mutable static ad-related ints.
 */
package lang.arabisk.toholand.utils;

public class Constant {
    public static int adCount = 0;
    public static int adShow=3;
    public static final String NEW_NOTI = "new_notification";
    public static final String BUNDLE_KEY_MESSAGE="message";
    public static final String BUNDLE_KEY_TITLE="title";
    public static final String BUNDLE_KEY_URL="url";
    public static final String REMINDER_PREF="RemindMePref";
    public static final   String NOTIFICATION_PREF="NotificationPref";
    public static final String REMINDER_STATUS="reminderStatus";
    /**
     * HOUR and MIN are preference key names; getDate supplies the stored values' defaults
     * separately.
     */
    public static final String HOUR="21";
    public static final String MIN="00";
}
