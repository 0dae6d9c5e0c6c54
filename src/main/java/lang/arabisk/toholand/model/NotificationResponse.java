/*
 * Carries a list of Notification objects and an int count, exposed read-only; when unset, the list
 * is null and the count is 0.
 */
package lang.arabisk.toholand.model;

import java.util.List;

public class NotificationResponse {
    private List<Notification> notifications;
    private int notificationsPerDay;

    public int getNotificationsPerDay() {
        return notificationsPerDay;
    }

    public List<Notification> getNotifications() {
        return notifications;
    }
}
