/*
 * Maps the format indices listed in a flag list to their renderer entries. Lookups go either by
 * position in that list or by format index.
 */
package ir.tapsell.plus;

import android.util.SparseArray;

public final class TrackRendererMap {

    private final SparseArray rendererMap;
    private final FlagList trackGroup;

    public TrackRendererMap(FlagList trackGroup, SparseArray renderers) {
        this.trackGroup = trackGroup;
        // Only indices present in the flag list are copied; a missing renderer for any of them
        // throws NullPointerException during construction.
        SparseArray<PlaybackEvent> map = new SparseArray(trackGroup.size());
        for (int i = 0; i < trackGroup.size(); i++) {
            int formatIndex = trackGroup.get(i);
            PlaybackEvent renderer = (PlaybackEvent) renderers.get(formatIndex);
            renderer.getClass();
            map.append(formatIndex, renderer);
        }
        this.rendererMap = map;
    }

    /**
     * The argument is a position in the flag list, not a format index.
     */
    public final int getFormatIndex(int i) {
        return trackGroup.get(i);
    }

    public final int getLength() {
        return trackGroup.size();
    }

    /**
     * The argument is a format index used as the map key; an index not in the flag list throws
     * NullPointerException.
     */
    public final PlaybackEvent getRenderer(int i) {
        PlaybackEvent renderer = (PlaybackEvent) rendererMap.get(i);
        renderer.getClass();
        return renderer;
    }

    public final boolean isRendererAllowed(int i) {
        return trackGroup.contains(i);
    }
}
