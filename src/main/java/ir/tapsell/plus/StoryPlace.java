package ir.tapsell.plus;

/**
 * A place linked from a story: a title, b url, c picture url.
 */
public class StoryPlace {
    public String a;
    public String b;
    public String c;
}
