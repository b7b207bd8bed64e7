/*
 * Receives bundle messages from an analytics bridge and forwards named events to one of two
 * trackers. A message needs a non-null bundle with a "name" string. Its "params" bundle, or an
 * empty one, goes to the primary tracker when its "_o" value is "clx" and to the secondary tracker
 * otherwise. Trackers are set through the setters, and an event is dropped while its chosen
 * tracker is null.
 */
package ir.tapsell.plus;

import android.os.Bundle;

import java.util.Locale;

class AnalyticsListener implements AnalyticsBridge.Listener {
  private EventTracker primaryTracker;
  private EventTracker secondaryTracker;

  @Override
  public void onMessageReceived(int topicCode, Bundle bundle) {
    Logger.getLogger().log(String.format(Locale.US, "Analytics listener received message. ID: %d, Extras: %s", topicCode, bundle));

    if (bundle == null) return;

    final String event = bundle.getString("name");
    if (event == null) return;

    Bundle params = bundle.getBundle("params");
    // An empty bundle lets dispatch read "_o" without a null check; the event then goes to the
    // secondary tracker.
    if (params == null) params = new Bundle();
    dispatch(event, params);
  }

  private static void track(EventTracker tracker, String event, Bundle params) {
    if (tracker == null) return;
    tracker.logEvent(event, params);
  }

  private void dispatch(String event, Bundle bundle) {
    final boolean isInternal = "clx".equals(bundle.getString("_o"));
    final EventTracker tracker = isInternal ? primaryTracker : secondaryTracker;
    track(tracker, event, bundle);
  }

  public void setSecondaryTracker(EventTracker secondaryTracker) {
    this.secondaryTracker = secondaryTracker;
  }

  public void setPrimaryTracker(EventTracker primaryTracker) {
    this.primaryTracker = primaryTracker;
  }
}
