package lang.arabisk.toholand.model;

/**
 * Filled by Gson from the backend's JSON, whose field names these are.
 */
public class SlideImage {
    private String url;
    private String link;

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }
}
