/*
 * On the first successful connect, starts a background read for the request and links that read's
 * future to the caller's result. K runs under the connector's lock and marks the connector
 * connected before doing any work, so repeated connect notifications start only one task. C
 * ignores suspensions.
 */
package ir.tapsell.plus;

import android.os.Bundle;

import com.google.android.gms.internal.ads.zzayb;
import com.google.common.util.concurrent.ListenableFuture;

final class ConnectionCallback implements com.google.android.gms.common.internal.b.a {
   final ServiceConnector CallingClass;
   final zzayb request;
   final CompletableCallback resultFuture;

   ConnectionCallback(ServiceConnector connector, zzayb request, CompletableCallback resultFuture) {
      this.CallingClass = connector;
      this.request = request;
      this.resultFuture = resultFuture;
   }

   @Override
   public final void C(int cause) {
   }

   @Override
   public final void K(Bundle bundle) {
      // Testing and setting the connected flag inside the same lock makes the start-once check
      // atomic across threads.
      synchronized (ServiceConnector.getLock(this.CallingClass)) {
         if (!ServiceConnector.isConnected(this.CallingClass)) {
            ServiceConnector.markConnected(this.CallingClass, true);
            ConnectionClient connection = ServiceConnector.getConnection(this.CallingClass);
            // With no connection client it returns after the flag is already set, so this callback
            // leaves the result future unresolved.
            if (connection == null) {
               return;
            }

            zzayb currentRequest = this.request;
            CompletableCallback callback = this.resultFuture;
            final BackgroundExecutor executor = AdExecutors.background;
            ListenableFuture future = executor.submitTask(new CacheReadTask(this, connection, currentRequest, callback));
            CompletableCallback resultCallback = this.resultFuture;
            // Ties the result callback to the background future on the listener executor;
            // FutureListener defines what happens on completion or cancellation.
            resultCallback.addListener(new FutureListener(resultCallback, future), AdExecutors.listenerExecutor);
         }

      }
   }
}
