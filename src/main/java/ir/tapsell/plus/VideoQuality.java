package ir.tapsell.plus;

/**
 * One quality of a video: its url, its label and whether the player is showing it.
 */
public class VideoQuality {
    private final String url;
    private final String quality;
    private boolean current;

    public VideoQuality(String url, String quality) {
        this.url = url;
        this.quality = quality;
    }

    /** The label shown in the quality list. */
    public String getQuality() {
        return quality;
    }

    public String getUrl() {
        return url;
    }

    /** Whether this is the quality being played. */
    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }
}
