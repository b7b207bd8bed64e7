package ir.tapsell.plus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's event bus: b() is the one instance, a(type) the events of that type from now on,
 * c(event) sends one event to everyone listening.
 */
public class EventBus {
    private static EventBus instance;

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static synchronized EventBus b() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public <T> Observable<T> a(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    public void c(Object event) {
        bus.onNext(event);
    }
}
