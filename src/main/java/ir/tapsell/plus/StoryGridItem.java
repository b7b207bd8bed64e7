package ir.tapsell.plus;

/**
 * One story in the list of all stories of a user.
 * a id, b picture url, c creation time as text, d creation time, e in a highlight.
 */
public class StoryGridItem {
    public String a;
    public String b;
    public String c;
    public int d;
    public boolean e;
}
