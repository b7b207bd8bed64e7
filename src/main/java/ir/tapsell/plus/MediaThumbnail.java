package ir.tapsell.plus;

/**
 * A picture or video in a grid of thumbnails (a recipe's or an article's pictures).
 * a hid, b url, c media type (2 video), d user name, e user hid, f user colour, g user picture url.
 */
public class MediaThumbnail {
    public String a;
    public String b;
    public int c;
    public String d;
    public String e;
    public String f;
    public String g;
}
