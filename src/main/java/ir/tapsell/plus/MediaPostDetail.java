package ir.tapsell.plus;

/**
 * The picture or video shown on the picture screen: a post (fields as in MediaPost) and
 * z complete (need not be fetched again).
 */
public class MediaPostDetail extends MediaPost {
    public boolean z;

    /** A video (media type 2). */
    public boolean a() {
        return i == 2;
    }
}
