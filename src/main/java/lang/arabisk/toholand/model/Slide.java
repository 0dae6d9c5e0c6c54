package lang.arabisk.toholand.model;

import java.util.List;

/**
 * Filled by Gson from the backend's slides JSON: {"images": [{"url": ..., "link": ...}]}.
 */
public class Slide {
    private List<SlideImage> images;

    public List<SlideImage> getImages() {
        return images;
    }
}
