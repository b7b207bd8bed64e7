/*
 * Fans each event callback out to the listener set given to the ListenerSet superclass. It wraps
 * the source (and the throwable, for errors) in a notification object for that event type, which
 * forEachListener then applies.
 */
package ir.tapsell.plus;

import java.util.Set;

final class EventForwarder
extends ListenerSet
implements EventListener {
    EventForwarder(Set set) {
        super(set);
    }

    @Override
    public final void onSubscribe(EventSource source) {
        this.forEachListener(new SubscribeNotification(source));
    }

    @Override
    public final void onNext(EventSource source) {
        this.forEachListener(new NextNotification(source));
    }

    @Override
    public final void onError(EventSource source, Throwable throwable) {
        this.forEachListener(new ErrorNotification(source, throwable));
    }

    @Override
    public final void onComplete(EventSource source) {
        this.forEachListener(new CompleteNotification(source));
    }
}
