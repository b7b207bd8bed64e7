package ir.tapsell.plus;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

/** Dispatches events to handlers registered per event type. */
class EventDispatcher implements SubscriberRegistry, EventPublisher {
  /** Registered handlers and their executors, organized by event type. */
  private final Map<Class<?>, ConcurrentHashMap<EventHandler, Executor>> subscribers =
          new HashMap<>();

  /** Events posted before the queue is drained; {@code null} afterwards. */
  private Queue<Event> queue = new ArrayDeque<>();

  /** Executor used for handlers registered without one. */
  private final Executor executor;

  EventDispatcher(Executor executor) {
    this.executor = executor;
  }

  private synchronized Set<Map.Entry<EventHandler, Executor>> getSubscribers(Event event) {
    throw null;
  }

  /** Invokes an event listener with the given event. */
  private static void invokeSubscriber(Map.Entry<EventHandler, Executor> entry,
                                       final Event event) {
    entry.getKey().handle(event);
  }

  public static void dispatchToSubscriber(Map.Entry<EventHandler, Executor> entry,
                                          final Event event) {
    EventDispatcher.invokeSubscriber(entry, event);
  }

  @Override
  public void subscribe(Class type,
                        EventHandler handler) {
    // Handlers registered without an executor run on the one given to the constructor.
    subscribe(type, executor, handler);
  }

  @Override
  public synchronized void subscribe(Class type, Executor executor, EventHandler handler) {
    NullChecks.checkNotNull(type);
    NullChecks.checkNotNull(handler);
    NullChecks.checkNotNull(executor);
    // Each type's map is created on first subscribe. Registering the same handler again replaces
    // its executor.
    if (!subscribers.containsKey(type)) {
      subscribers.put(
              type, new ConcurrentHashMap<>());
    }
    ConcurrentHashMap<EventHandler, Executor> eventMethodsMap = subscribers.get(type);
    eventMethodsMap.put(handler, executor);
  }


  /**
   * Takes the queued events, stops queueing further ones and posts the taken events.
   */
  void drainQueue() {
    // The queue is taken and set to null under the lock, so events posted after this point are
    // dispatched directly. Later calls find null and do nothing.
    Queue<Event> queueEvents = null;
    synchronized (this) {
      if (queue != null) {
        queueEvents = queue;
        queue = null;
      }
    }
    if (queueEvents != null) {
      for (Event event : queueEvents) {
        TypeCheck.verify(event);
        post(event);
      }
    }
  }

  /**
   * Queues the event while the queue exists; otherwise runs each registered handler for it on its
   * executor.
   *
   * @param event the event to post.
   */
  public void post(final Event event) {
    // A null event is rejected before it is queued.
    NullChecks.checkNotNull(event);

    // Only the queue check holds the lock. Handlers are handed to their executors outside it, each
    // in its own runnable.
    synchronized (this) {
      if (queue != null) {
        queue.add(event);
        return;
      }
    }
    for (Map.Entry<EventHandler, Executor> entry : this.getSubscribers(event)) {
      entry.getValue().execute(new DispatchRunnable(entry, event));
    }
  }
}
