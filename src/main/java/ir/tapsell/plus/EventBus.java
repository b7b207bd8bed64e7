package ir.tapsell.plus;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * The app's event bus: getInstance() is the one instance, observe(type) the events of that type from
 * now on, post(event) sends one event to everyone listening.
 */
public class EventBus {
    private static EventBus instance;

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public <T> Observable<T> observe(Class<T> eventType) {
        return bus.ofType(eventType);
    }

    public void post(Object event) {
        bus.onNext(event);
    }
}
