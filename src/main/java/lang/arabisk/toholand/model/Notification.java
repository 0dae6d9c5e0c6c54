package lang.arabisk.toholand.model;

/**
 * Filled by Gson from the backend's JSON, whose field names these are.
 */
public class Notification {
    private String title;
    private String message;
    private String imageurl;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getUrl() {
        return url;
    }
}
