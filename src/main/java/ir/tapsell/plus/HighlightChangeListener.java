package ir.tapsell.plus;

/**
 * Told when a highlight was added, changed or deleted, so the highlights row can be reloaded.
 */
public interface HighlightChangeListener {
    void a(StoryHighlight highlight);
}
