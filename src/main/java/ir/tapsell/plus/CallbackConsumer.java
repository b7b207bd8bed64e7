/*
 * Load callback that, on success, casts the loaded item to AdsView and binds it with the render
 * context and error handler captured at construction. Failures are ignored. A success item that is
 * not an AdsView throws ClassCastException.
 */
package ir.tapsell.plus;

final class CallbackConsumer implements LoadCallback {

    final RenderContext subscriber;
    final ErrorHandler errorHandler;

    CallbackConsumer(CallbackOwner owner, RenderContext subscriber, ErrorHandler errorHandler) {
        this.subscriber = subscriber;
        this.errorHandler = errorHandler;
    }

    @Override
    public final void onSuccess(Object item) {
        ((AdsView) item).bind(subscriber, errorHandler);
    }

    @Override
    public final void onFailure(Throwable th) {
    }
}
