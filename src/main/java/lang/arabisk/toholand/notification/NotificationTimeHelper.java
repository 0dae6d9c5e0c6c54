/*
 * Decides whether the device's local hour falls in the notification window, from 08:00 up to but
 * not including 22:00.
 */
package lang.arabisk.toholand.notification;

import java.util.Calendar;

public class NotificationTimeHelper {
    private static final int startHour = 8;
    private static final int endHour = 22;

    public static boolean isWithinAllowedTime() {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        // For example, 21:59 gives hour 21 and passes, while 22:00 gives 22 and fails.
        return currentHour >= startHour && currentHour < endHour;
    }
}
