/*
 * A consumer bound to one LogRecord. accept casts its argument to LogSink and logs the record's
 * subject and message at info level.
 */
package ir.tapsell.plus;

public final class PayloadDispatcher implements ValueConsumer {
    public final LogRecord record;

    public PayloadDispatcher(LogRecord record) {
        this.record = record;
    }

    @Override // ir.tapsell.plus.ValueConsumer
    public final void accept(Object obj) {
        ((LogSink) obj).logInfo((LogSubject) this.record.getSubject(), this.record.getMessage());
    }
}
