package ir.tapsell.plus;

/**
 * Viewers of a story: a count, b picture urls of the first viewers.
 */
public class StoryViewers {
    public int a;
    public String[] b;
}
