/*
 * Consumer that treats its argument as a LogSink and logs the held pending entry's entry and
 * message as a warning. An argument of any other type throws ClassCastException.
 */
package ir.tapsell.plus;

public final class ResultWriter implements ObjectConsumer {
    public final PendingLogEntry source;

    public ResultWriter(PendingLogEntry source) {
        this.source = source;
    }

    @Override
    public final void accept(Object lastAdResponse) {
        PendingLogEntry pending = this.source;
        ((LogSink) lastAdResponse).logWarning((LogEntry) pending.entry(), pending.message());
    }
}
