/*
 * Timeline with exactly one period and one window. The period's uid is the private EMPTY_PERIOD_ID
 * object, which matches only itself. getPeriod and getWindow fill the caller's objects in place,
 * using durationUs and windowDurationUs, and return them.
 */
package ir.tapsell.plus;

import android.net.Uri;

/**
 * A {@link MediaTimeline} consisting of a single period and window.
 */
public final class SinglePeriodTimeline extends MediaTimeline {

    /**
     * Built once when the class loads, with a fixed id and an empty uri.
     */
    private static final PlaybackConfig MEDIA_ITEM;

    static {
        PlaybackConfigBuilder builder = new PlaybackConfigBuilder();
        builder.setId("SinglePeriodTimeline");
        builder.setUri(Uri.EMPTY);
        MEDIA_ITEM = builder.build();
    }

    /**
     * A plain Object is equal only to itself, so no other uid can match this period.
     */
    private static final Object EMPTY_PERIOD_ID = new Object();

    private final long durationUs;
    private final long windowDurationUs;
    private final boolean isDynamic;
    private final PlaybackConfig mediaItem;
    private final StreamSettings manifest;

    public SinglePeriodTimeline(
            long presentationStartTimeMs,
            long windowStartTimeMs,
            long windowPositionInPeriodUs,
            long periodDurationUs,
            long windowDurationUs,
            long windowDefaultStartPositionUs,
            long manifestMediaStartTimeUs,
            boolean isDynamic,
            boolean isSeekable,
            boolean isLive,
            Object tag,
            PlaybackConfig mediaItem,
            StreamSettings manifest) {
        this.durationUs = periodDurationUs;
        this.windowDurationUs = windowDurationUs;
        this.isDynamic = isDynamic;
        // Calling getClass() on null throws NullPointerException, so a null mediaItem fails here,
        // before any field is set.
        mediaItem.getClass();
        this.mediaItem = mediaItem;
        this.manifest = manifest;
    }

    @Override
    public final int getIndexOfPeriod(Object uid) {
        // getIndexOfPeriod(EMPTY_PERIOD_ID) gives 0; any other object, or null, gives -1.
        return EMPTY_PERIOD_ID.equals(uid) ? 0 : -1;
    }

    @Override
    public final int getPeriodCount() {
        return 1;
    }

    @Override
    public final int getWindowCount() {
        return 1;
    }

    @Override
    public final TimelinePeriod getPeriod(int periodIndex, TimelinePeriod period, boolean setIds) {
        IndexChecks.checkIndex(periodIndex, 0, 1);
        // Without setIds the period gets a null id, for callers that need only the timing.
        Object id = setIds ? EMPTY_PERIOD_ID : null;
        // The period starts at 0, lasts durationUs and has AdGroupState.NONE.
        period.set(
                null, id, 0, durationUs, 0, AdGroupState.NONE, false);
        return period;
    }

    @Override
    public final TimelineWindow getWindow(int index, TimelineWindow window,
                                  long defaultPositionProjectionUs) {
        IndexChecks.checkIndex(index, 0, 1);
        // The caller's window is reused and returned with isDynamic, manifest and a span from 0 to
        // windowDurationUs.
        window.set(
                TimelineWindow.SINGLE_WINDOW_UID,
                mediaItem,
                null,
                -9223372036854775807L,
                -9223372036854775807L,
                -9223372036854775807L,
                isDynamic,
                false,
                manifest,
                0L,
                windowDurationUs,
                0,
                0,
                0L);
        return window;
    }

    @Override
    public final Object getUidOfPeriod(int periodIndex) {
        IndexChecks.checkIndex(periodIndex, 0, 1);
        return EMPTY_PERIOD_ID;
    }

}
