package ir.tapsell.plus;

/**
 * An event for the story pages: a what happened, b the page it is for.
 */
public class StoryPageEvent {
    public int a;
    public int b;
}
