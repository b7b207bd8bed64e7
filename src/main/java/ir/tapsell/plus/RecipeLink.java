package ir.tapsell.plus;

/**
 * A recipe linked from a story.
 */
public class RecipeLink {
    public String hid;
    public String name;
    public String imgThumb;
}
