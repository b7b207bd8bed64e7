/*
 * Builder-style configuration that extends TrackSelectionBuilder with seven boolean settings, a
 * sparse map of per-index maps and a sparse set of index flags. The public constructors start with
 * every boolean setting true. The copying constructor takes every value from a ScreenSettings,
 * copies each inner map into a new HashMap and clones the flag set, so adding or removing entries
 * on one side does not touch the other. Static accessors expose the private state to other classes
 * in the package.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.graphics.Point;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.util.HashMap;
import java.util.Map;

public final class ScreenConfig extends TrackSelectionBuilder {

    /**
     * Keys are indexes and each value is a Map, as the copying constructor's cast requires.
     */
    private final SparseArray entryMap;
    /**
     * Holds only true entries, because setFlagAt deletes a key instead of storing false.
     */
    private final SparseBooleanArray booleanFlags;
    private boolean fullscreen;
    private boolean autoplay;
    private boolean looping;
    private boolean muted;
    private boolean cacheEnabled;
    private boolean resumable;
    private boolean sticky;

    public ScreenConfig() {
        this.entryMap = new SparseArray();
        this.booleanFlags = new SparseBooleanArray();
        this.enableAll();
    }


    static SparseArray getEntryMap(ScreenConfig screen) {
        return screen.entryMap;
    }

    static SparseBooleanArray getBooleanFlags(ScreenConfig screen) {
        return screen.booleanFlags;
    }

    static boolean isMuted(ScreenConfig screen) {
        return screen.muted;
    }


    static boolean isSticky(ScreenConfig screen) {
        return screen.sticky;
    }

    static boolean isAutoplay(ScreenConfig screen) {
        return screen.autoplay;
    }

    static boolean isCacheEnabled(ScreenConfig screen) {
        return screen.cacheEnabled;
    }

    static boolean isLooping(ScreenConfig screen) {
        return screen.looping;
    }

    static boolean isResumable(ScreenConfig screen) {
        return screen.resumable;
    }

    static boolean isFullscreen(ScreenConfig screen) {
        return screen.fullscreen;
    }

    private final void enableAll() {
        this.fullscreen = true;
        this.autoplay = true;
        this.looping = true;
        this.muted = true;
        this.cacheEnabled = true;
        this.resumable = true;
        this.sticky = true;
    }

    /**
     * Always passes true for orientationMayChange to the superclass whatever the caller gives, and
     * returns this so chained calls keep the ScreenConfig instance.
     */
    @Override
    public final TrackSelectionBuilder setViewportSize(int viewportWidth, int viewportHeight, boolean orientationMayChange) {
        super.setViewportSize(viewportWidth, viewportHeight, true);
        return this;
    }

    public final ScreenConfig setFlagAt(int index, boolean flag) {
        // Writes only when the value differs. Since get returns false for a missing key, clearing
        // an absent index does nothing, and clearing a present one removes it.
        if (this.booleanFlags.get(index) != flag) {
            if (flag) {
                this.booleanFlags.put(index, true);
            } else {
                this.booleanFlags.delete(index);
            }
        }

        return this;
    }

    public ScreenConfig(Context context) {
        // Captioning preferences and the display size are applied before the fields are set. The
        // viewport goes through this class's override, so orientation changes are allowed.
        super.applyCaptioningPreferences(context);
        // For example, a 1080 by 1920 display gives a 1080 by 1920 viewport.
        Point desiredSize = Util2.getDisplaySize(context);
        this.setViewportSize(desiredSize.x, desiredSize.y, true);
        this.entryMap = new SparseArray();
        this.booleanFlags = new SparseBooleanArray();
        this.enableAll();
    }

    ScreenConfig(ScreenSettings initialValues, AbstractSlot3 abstractSlot3) {
        super(initialValues);
        this.fullscreen = initialValues.fullscreen;
        this.autoplay = initialValues.autoplay;
        this.looping = initialValues.looping;
        this.muted = initialValues.muted;
        this.cacheEnabled = initialValues.cacheEnabled;
        this.resumable = initialValues.resumable;
        this.sticky = initialValues.sticky;

        SparseArray sparsearray = ScreenSettings.getEntryMap(initialValues);
        SparseArray clonedSelectionOverrides = new SparseArray();

        // Each inner map is copied into a new HashMap, so this config owns its maps while the
        // values inside them stay shared.
        for(int i = 0; i < sparsearray.size() ; ++i) {
            clonedSelectionOverrides.put(sparsearray.keyAt(i), new HashMap((Map) sparsearray.valueAt(i)));
        }

        this.entryMap = clonedSelectionOverrides;
        // The flag set is cloned, so toggling flags here leaves the source settings unchanged.
        this.booleanFlags = ScreenSettings.getBooleanFlags(initialValues).clone();
    }

}
