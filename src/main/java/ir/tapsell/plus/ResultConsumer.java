/*
 * Forwards one stored error to each log sink it receives, tagged with the phase and name read from
 * the stored entry at the time of each call.
 */
package ir.tapsell.plus;

public final class ResultConsumer implements ItemConsumer {
   public final PhaseEntry source;
   public final Throwable error;

   public ResultConsumer(PhaseEntry source, Throwable error) {
      this.source = source;
      this.error = error;
   }

   @Override
   public final void accept(Object item) {
      PhaseEntry entry = this.source;
      // The item has to be a LogSink and the phase a RenderPhase, or these casts throw
      // ClassCastException.
      LogSink sink = (LogSink)item;
      Object phase = entry.getPhase();
      String name = entry.getName();
      Throwable error = this.error;
      sink.logError((RenderPhase) phase, name, error);
   }
}
