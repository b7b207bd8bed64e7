package ir.tapsell.plus;

/**
 * Told when a story in the all-stories grid is selected (enabled) or unselected, with the type of
 * the grid it was tapped in (1 all stories, 2 the stories of one highlight).
 */
public interface StorySelectionListener {
    void a(StoryGridItem story, boolean enabled, int fragmentType);
}
