package lang.arabisk.toholand.model;

/**
 * Filled by Gson from the backend's JSON, whose field names these are.
 */
public class Ad {
    private String image;
    private String link;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }
}
