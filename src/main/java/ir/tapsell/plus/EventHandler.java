/*
 * Pairs an EventSource with an EventSink in public final fields; handleEvent takes each event as a
 * SourceEvent, so other types throw ClassCastException.
 */
package ir.tapsell.plus;

public final class EventHandler implements EventListener2 {
    public final EventSource source;
    public final EventSink sink;

    public EventHandler(EventSource source, EventSink sink) {
        this.source = source;
        this.sink = sink;
    }

    @Override
    public final void handleEvent(Object event) {
        SourceEvent messageEvent = (SourceEvent) event;
    }
}
