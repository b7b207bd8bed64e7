/*
 * Load callback that turns the outcome of a string load into an event. On either outcome it takes
 * the sink, dispatcher, request and render context from the owning AdLoader, builds an event with
 * the stored tag and that context's listeners, and sends it. Success passes the loaded string,
 * while failure passes null and drops the throwable.
 */
package ir.tapsell.plus;

import java.util.List;

final class DispatchCallback implements LoadCallback {
    final AdLoader owner;
    final String tag;

    DispatchCallback(AdLoader owner, String tag) {
        this.owner = owner;
        this.tag = tag;
    }

    @Override
    public final void onSuccess(Object o) {
        AdLoader loader = owner;
        // A success value that is not a String throws ClassCastException here, before any event is
        // built or sent.
        String result = (String) o;

        EventSink sink = AdLoader.getSink(loader);
        Dispatcher dispatcher = AdLoader.getDispatcher(loader);
        RenderRequest request = AdLoader.getRequest(loader);
        RenderContext renderContext = AdLoader.getContext(loader);
        List listeners = AdLoader.getContext(loader).listeners;
        Event event = dispatcher.build(request, renderContext, false, tag, result, listeners);
        sink.send(event);
    }

    @Override
    public final void onFailure(Throwable t) {
        AdLoader loader = owner;

        EventSink sink = AdLoader.getSink(loader);
        Dispatcher dispatcher = AdLoader.getDispatcher(loader);
        RenderRequest request = AdLoader.getRequest(loader);
        RenderContext renderContext = AdLoader.getContext(loader);
        List listeners = AdLoader.getContext(loader).listeners;
        Event event = dispatcher.build(request, renderContext, false, tag, (String) null, listeners);
        sink.send(event);
    }

}
