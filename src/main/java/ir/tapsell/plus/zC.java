package ir.tapsell.plus;

/**
 * Told when a highlight was added, changed or deleted, so the highlights row can be reloaded.
 */
public interface zC {
    void a(StoryHighlight highlight);
}
