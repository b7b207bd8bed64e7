package ir.tapsell.plus;

import java.util.ArrayList;

/**
 * Result of HighlightsFetchTask, the fetch of a user's highlights: a failure with the server's message (may be null)
 * and whether the server answered (true: it refused, so there is nothing to show; false: the
 * request itself failed and may be retried), or b the filled list.
 */
public interface HighlightsListener {
    void a(String message, boolean answered);

    void b(ArrayList highlights);
}
