/*
 * Event builder that discards everything: each setter, plus begin and end, returns the same
 * instance without storing anything, so call chains keep working. isActive reports false, isNoOp
 * reports true, and build yields null, so code that builds an event has to handle null.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.client.zze;

public final class NoOpBuilder implements EventBuilder {
   NoOpBuilder() {
   }

   @Override
   public final EventBuilder setName(String value) {
      return this;
   }

   @Override
   public final EventBuilder setCode(int code) {
      return this;
   }

   @Override
   public final EventBuilder setId(String value) {
      return this;
   }

   @Override
   public final EventBuilder setError(zze error) {
      return this;
   }

   @Override
   public final EventBuilder setInfo(EventInfo info) {
      return this;
   }

   @Override
   public final EventBuilder setThrowable(Throwable throwable) {
      return this;
   }

   @Override
   public final EventBuilder setTag(String value) {
      return this;
   }

   @Override
   public final EventBuilder setFlag(boolean flag) {
      return this;
   }

   @Override
   public final EventBuilder begin() {
      return this;
   }

   @Override
   public final EventBuilder end() {
      return this;
   }

   @Override
   public final synchronized boolean isActive() {
      return false;
   }

   @Override
   public final synchronized boolean isNoOp() {
      return true;
   }

   /**
    * Returns null rather than an empty event, so any caller of build on this instance gets no
    * event to record.
    */
   @Override
   public final synchronized BuiltEvent build() {
      return null;
   }
}
