package ir.tapsell.plus;

/**
 * A clickable area on a story.
 * a type, b text, c the four corners as x,y pairs in device pixels, d user, e recipe, f place,
 * g url, h oc (JSON text), i picture url.
 */
public class StoryClickArea {
    public int a;
    public String b;
    public int[] c;
    public StoryLinkedUser d;
    public RecipeLink e;
    public StoryPlace f;
    public String g;
    public String h;
    public String i;
}
