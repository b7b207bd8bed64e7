/*
 * Tracks per-zone ad request and show state for a holder in a LinkedHashMap from zone id to
 * ZoneModelTracker. putTracker registers a zone, the mark methods set a flag plus a
 * System.currentTimeMillis timestamp on an existing tracker, and the find methods scan in
 * insertion order and return the first matching zone id. Each method checks isTrackable first, and
 * does nothing or returns null when it fails. The mark methods ignore a zone id with no tracker,
 * and nothing enforces an order between marks.
 */
package ir.tapsell.plus;

import ir.tapsell.plus.model.AdNetworkEnum;
import ir.tapsell.plus.model.ZoneModelTracker;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

class ZoneTrackerStore extends ZoneTrackerBase {

    /**
     * Null when the holder is not trackable, has no map, or has no entry for the id.
     */
    private ZoneModelTracker getTracker(ZoneTrackerHolder holder, String str) {
        LinkedHashMap trackerMap = getTrackerMap(holder);
        ZoneModelTracker tracker = null;
        if (trackerMap != null) {
            tracker = (ZoneModelTracker) trackerMap.get(str);
        }
        return tracker;
    }

    private LinkedHashMap getTrackerMap(ZoneTrackerHolder holder) {
        LinkedHashMap trackerMapOrNull = null;
        if (isTrackable(holder)) {
            trackerMapOrNull = holder.getTrackers();
        }
        return trackerMapOrNull;
    }

    /**
     * Looks up the tracker by the error's zone id, so an error for an unregistered zone is
     * dropped.
     */
    void markRequestError(ZoneTrackerHolder holder, AdNetworkError2 error) {
        ZoneModelTracker tracker;
        if (isTrackable(holder) && (tracker = getTracker(holder, error.getZoneId())) != null) {
            tracker.setHasErrorInRequest(true);
            tracker.setRequestErrorMessage(error.getErrorMessage());
            tracker.setRequestErrorCode(error.getErrorCode());
            tracker.setRequestErrorTimestamp(System.currentTimeMillis());
        }
    }

    void markFilled(ZoneTrackerHolder holder, String str) {
        ZoneModelTracker tracker;
        if (isTrackable(holder) && (tracker = getTracker(holder, str)) != null) {
            tracker.setHasFilled(true);
            tracker.setFillTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Creates a fresh tracker for the zone, tagged with its ad network.
     */
    void putTracker(ZoneTrackerHolder holder, String str, AdNetworkEnum adNetworkEnum) {
        if (isTrackable(holder)) {
            holder.addTracker(str, new ZoneModelTracker(adNetworkEnum));
        }
    }

    /**
     * Returns the first registered zone not yet marked as tried: with a tried, then b and c
     * untried, it returns b. Null when every zone is tried or the map is empty.
     */
    String findUnrequestedZone(ZoneTrackerHolder holder) {
        LinkedHashMap trackerMap;
        if (!isTrackable(holder) || (trackerMap = getTrackerMap(holder)) == null) {
            return null;
        }
        Iterator it = trackerMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (!((ZoneModelTracker) entry.getValue()).hasTriedToRequest()) {
                return (String) entry.getKey();
            }
        }
        return null;
    }

    void markShowError(ZoneTrackerHolder holder, AdNetworkError2 error) {
        ZoneModelTracker tracker;
        if (isTrackable(holder) && (tracker = getTracker(holder, error.getZoneId())) != null) {
            tracker.setHasErrorInShow(true);
            tracker.setShowErrorMessage(error.getErrorMessage());
            tracker.setShowErrorCode(error.getErrorCode());
            tracker.setShowErrorTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Returns the first zone that filled but was never marked as tried to show. A zone marked
     * tried to show without filling never matches here or in findShownZone.
     */
    String findFilledUnshownZone(ZoneTrackerHolder holder) {
        LinkedHashMap trackerMap;
        if (!isTrackable(holder) || (trackerMap = getTrackerMap(holder)) == null) {
            return null;
        }
        Iterator it = trackerMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (((ZoneModelTracker) entry.getValue()).hasFilled() && !((ZoneModelTracker) entry.getValue()).hasTriedToShow()) {
                return (String) entry.getKey();
            }
        }
        return null;
    }

    /**
     * Once marked, this zone is no longer returned by findUnrequestedZone.
     */
    void markTriedToRequest(ZoneTrackerHolder holder, String str) {
        ZoneModelTracker tracker;
        if (isTrackable(holder) && (tracker = getTracker(holder, str)) != null) {
            tracker.setHasTriedToRequest(true);
            tracker.setRequestTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Returns the first zone that is both filled and marked tried to show, whether or not its show
     * later recorded an error.
     */
    String findShownZone(ZoneTrackerHolder holder) {
        LinkedHashMap trackerMap;
        if (!isTrackable(holder) || (trackerMap = getTrackerMap(holder)) == null) {
            return null;
        }
        Iterator it = trackerMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            if (((ZoneModelTracker) entry.getValue()).hasFilled() && ((ZoneModelTracker) entry.getValue()).hasTriedToShow()) {
                return (String) entry.getKey();
            }
        }
        return null;
    }

    void markTriedToShow(ZoneTrackerHolder holder, String str) {
        ZoneModelTracker tracker;
        if (isTrackable(holder) && (tracker = getTracker(holder, str)) != null) {
            tracker.setHasTriedToShow(true);
            tracker.setShowTimestamp(System.currentTimeMillis());
        }
    }

    /**
     * Null for a holder that is not trackable or has no map.
     */
    LinkedHashMap getTrackerMapOrNull(ZoneTrackerHolder holder) {
        if (isTrackable(holder)) {
            return getTrackerMap(holder);
        }
        return null;
    }

    /**
     * The win flag is separate from the fill and show flags; none of the find methods here read
     * it.
     */
    void markWin(ZoneTrackerHolder holder, String str) {
        ZoneModelTracker tracker;
        if (isTrackable(holder) && (tracker = getTracker(holder, str)) != null) {
            tracker.setHasWin(true);
            tracker.setWinTimestamp(System.currentTimeMillis());
        }
    }
}
