package ir.tapsell.plus;

import java.util.ArrayList;

/**
 * Results of the story feed tasks: a the current user's own entry (CurrentUserTask), b the list of
 * feed users (StoryFeedTask).
 */
public interface StoryFeedListener {
    void a(StoryFeedUser me);

    void b(ArrayList feedUsers);
}
