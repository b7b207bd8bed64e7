package ir.tapsell.plus;

/**
 * A binding between a listener and an event.
 */
public final class ListenerBinding implements EventListener2 {

    /**
     * The same listener and event are passed to every object given to accept. That object must be
     * a PlaybackEventListener.
     */
    public final PlaybackEvent listener;
    public final EventPayload event;

    /**
     * Creates a new binding between the given listener and event.
     *
     * @param listener The listener.
     * @param event The event.
     */
    public ListenerBinding(PlaybackEvent listener, EventPayload event) {
        this.listener = listener;
        this.event = event;
    }

    /**
     * Passes the bound values to the given listener.
     *
     * @param obj The listener to notify.
     */
    @Override
    public final void accept(Object obj) {
        ((PlaybackEventListener) obj).onPlaybackEvent(this.listener, this.event);
    }
}
