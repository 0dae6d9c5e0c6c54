package lang.arabisk.toholand.model;

/**
 * Filled by Gson from the backend's JSON, whose field names these are.
 */
public class Lesson {
    private String title;
    private String image;
    private String link;

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
