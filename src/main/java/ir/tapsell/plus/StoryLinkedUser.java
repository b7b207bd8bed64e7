package ir.tapsell.plus;

/**
 * A user linked from a story: a hid, b name, c picture url.
 */
public class StoryLinkedUser {
    public String a;
    public String b;
    public String c;
}
