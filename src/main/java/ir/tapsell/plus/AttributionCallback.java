/*
 * Bridges an asynchronous load result to attribution reporting: on success the result, cast to a
 * String URL, goes to the manager with the stored request id, and on failure the error is only
 * logged.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.zzt;

final class AttributionCallback implements LoadCallback {
   final AttributionManager manager;
   final int requestId;

   AttributionCallback(AttributionManager manager, int requestId) {
      this.manager = manager;
      this.requestId = requestId;
   }

   @Override
   public final void onSuccess(Object result) {
      // A result that is not a String throws ClassCastException here.
      String url = (String)result;
      this.manager.report(url, this.requestId);
   }

   @Override
   public final void onFailure(Throwable error) {
      zzt.zzo().w(error, "BufferingUrlPinger.attributionReportingManager");
   }
}
