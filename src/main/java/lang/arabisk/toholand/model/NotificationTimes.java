package lang.arabisk.toholand.model;

/**
 * Filled by Gson from the backend's JSON, whose field names these are.
 */
public class NotificationTimes {
    private String time_1;
    private String time_2;
    private String time_3;
    private String time_4;

    public String getTime_1() {
        return time_1;
    }

    public String getTime_2() {
        return time_2;
    }

    public String getTime_3() {
        return time_3;
    }

    public String getTime_4() {
        return time_4;
    }
}
