package ir.tapsell.plus;

/**
 * A story highlight of a user.
 * a id, b name, c picture url, d ring state, e flagged (its stories are not fetched),
 * f holds the story being edited (an edit then sends type 3).
 */
public class StoryHighlight {
    public String a;
    public String b;
    public String c;
    public int d;
    public boolean e;
    public boolean f;
}
