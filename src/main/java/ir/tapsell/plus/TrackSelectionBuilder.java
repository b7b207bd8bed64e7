/*
 * Mutable holder of track-selection preferences. It starts either from defaults or from a
 * TrackSelectionParams copy. After construction, setViewportSize changes the viewport and the
 * lowest-bitrate flag, and applyCaptioningPreferences can replace the text role flags and caption
 * languages from system captioning settings. Static package-level accessors let other classes read
 * the fields, and both setters return the builder for chaining.
 */
package ir.tapsell.plus;

import android.content.Context;
import android.os.Looper;
import android.view.accessibility.CaptioningManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

public class TrackSelectionBuilder {
    private final int maxVideoWidth;
    private final int maxVideoHeight;
    private final int maxVideoFrameRate;
    private final int maxVideoBitrate;
    /**
     * The viewport size is Integer.MAX_VALUE by default; setViewportSize or copied params replace
     * it.
     */
    private int viewportWidth;
    private int viewportHeight;
    private boolean forceLowestBitrate;
    private final ImmutableList preferredAudioLanguages;
    private final ImmutableList preferredVideoLanguages;
    private final int maxAudioChannelCount;
    private final int maxAudioBitrate;
    private final ImmutableList preferredTextLanguages;
    private final FlagConstants mixedMimeAdaptationSupport;
    /**
     * Not final, because applyCaptioningPreferences may replace it with the system captioning
     * locale.
     */
    private ImmutableList preferredCaptionLanguages;
    private int preferredTextRoleFlags;
    /**
     * Each builder owns its own map and set. The copying constructor makes shallow copies, so
     * adding or removing entries here leaves the source params' collections untouched, though the
     * entries themselves are shared.
     */
    private final HashMap selectionOverrides;
    private final HashSet disabledTrackTypes;

    /**
     * Stores the viewport width and height and also sets forceLowestBitrate to true.
     */
    public TrackSelectionBuilder setViewportSize(int viewportWidth, int viewportHeight, boolean viewportOrientationMayChange) {
        this.viewportWidth = viewportWidth;
        this.viewportHeight = viewportHeight;
        this.forceLowestBitrate = true;
        return this;
    }

    /**
     * Reads system captioning settings only when SDK_INT is at least 23 or the calling thread has
     * a Looper. If the captioning manager exists and is enabled, the role flags become 1088. If it
     * also reports a locale, the caption languages become a one-element list holding that locale's
     * tag. In every other case the builder is left unchanged.
     */
    public final TrackSelectionBuilder applyCaptioningPreferences(Context context) {
        int i = Util2.SDK_INT;
        if (i >= 23 || Looper.myLooper() != null) {
            CaptioningManager captioningManager = (CaptioningManager) context.getSystemService("captioning");
            if (captioningManager != null && captioningManager.isEnabled()) {
                this.preferredTextRoleFlags = 1088;
                Locale locale = captioningManager.getLocale();
                if (locale != null) {
                    this.preferredCaptionLanguages = ImmutableList.of(Util2.getLanguageTag(locale));
                }
            }
        }
        return this;
    }

    /**
     * These accessors return fields directly without copying, so callers that mutate the returned
     * map or set change this builder.
     */
    static int getPreferredTextRoleFlags(TrackSelectionBuilder builder) {
        return builder.preferredTextRoleFlags;
    }

    static int getViewportHeight(TrackSelectionBuilder builder) {
        return builder.viewportHeight;
    }

    static int getViewportWidth(TrackSelectionBuilder builder) {
        return builder.viewportWidth;
    }

    static FlagConstants getMixedMimeAdaptationSupport(TrackSelectionBuilder builder) {
        return builder.mixedMimeAdaptationSupport;
    }

    static ImmutableList getPreferredVideoLanguages(TrackSelectionBuilder builder) {
        return builder.preferredVideoLanguages;
    }

    static ImmutableList getPreferredTextLanguages(TrackSelectionBuilder builder) {
        return builder.preferredTextLanguages;
    }

    static ImmutableList getPreferredCaptionLanguages(TrackSelectionBuilder builder) {
        return builder.preferredCaptionLanguages;
    }

    static ImmutableList getPreferredAudioLanguages(TrackSelectionBuilder builder) {
        return builder.preferredAudioLanguages;
    }

    static HashMap getSelectionOverrides(TrackSelectionBuilder builder) {
        return builder.selectionOverrides;
    }

    static HashSet getDisabledTrackTypes(TrackSelectionBuilder builder) {
        return builder.disabledTrackTypes;
    }

    static boolean isForceLowestBitrate(TrackSelectionBuilder builder) {
        return builder.forceLowestBitrate;
    }

    /**
     * Defaults: every numeric limit and both viewport sides are Integer.MAX_VALUE,
     * forceLowestBitrate is true, all language lists are empty, the role flags are 0, adaptation
     * support is FlagConstants.DEFAULT, and the override map and disabled set start new and empty.
     */
    public TrackSelectionBuilder() {
        this.maxVideoWidth = Integer.MAX_VALUE;
        this.maxVideoHeight = Integer.MAX_VALUE;
        this.maxVideoFrameRate = Integer.MAX_VALUE;
        this.maxVideoBitrate = Integer.MAX_VALUE;
        this.viewportWidth = Integer.MAX_VALUE;
        this.viewportHeight = Integer.MAX_VALUE;
        this.forceLowestBitrate = true;
        this.preferredAudioLanguages = ImmutableList.empty();
        this.preferredVideoLanguages = ImmutableList.empty();
        this.maxAudioChannelCount = Integer.MAX_VALUE;
        this.maxAudioBitrate = Integer.MAX_VALUE;
        this.preferredTextLanguages = ImmutableList.empty();
        this.mixedMimeAdaptationSupport = FlagConstants.DEFAULT;
        this.preferredCaptionLanguages = ImmutableList.empty();
        this.preferredTextRoleFlags = 0;
        this.selectionOverrides = new HashMap();
        this.disabledTrackTypes = new HashSet();
    }

    /**
     * Copies the viewport, lowest-bitrate flag, language lists, role flags and adaptation support
     * from initialValues. The four video limits and the two audio limits are set to
     * Integer.MAX_VALUE rather than copied. The lists are shared by reference, while the set and
     * map are copied into new collections.
     */
    protected TrackSelectionBuilder(TrackSelectionParams initialValues) {
        this.maxVideoWidth = Integer.MAX_VALUE;
        this.maxVideoHeight = Integer.MAX_VALUE;
        this.maxVideoFrameRate = Integer.MAX_VALUE;
        this.maxVideoBitrate = Integer.MAX_VALUE;
        this.viewportWidth = initialValues.viewportWidth;
        this.viewportHeight = initialValues.viewportHeight;
        this.forceLowestBitrate = initialValues.forceLowestBitrate;
        this.preferredAudioLanguages = initialValues.preferredAudioLanguages;
        this.preferredVideoLanguages = initialValues.preferredVideoLanguages;
        this.maxAudioChannelCount = Integer.MAX_VALUE;
        this.maxAudioBitrate = Integer.MAX_VALUE;
        this.preferredTextLanguages = initialValues.preferredTextLanguages;
        this.mixedMimeAdaptationSupport = initialValues.mixedMimeAdaptationSupport;
        this.preferredCaptionLanguages = initialValues.preferredCaptionLanguages;
        this.preferredTextRoleFlags = initialValues.preferredTextRoleFlags;
        this.disabledTrackTypes = new HashSet(initialValues.disabledTrackTypes);
        this.selectionOverrides = new HashMap(initialValues.selectionOverrides);
    }
}
