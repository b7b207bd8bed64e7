/*
 * Coroutine context element that receives failures through handleFailure. DEFAULT_HANDLER is the
 * single key used to find such an element in a context, and the private constructor keeps that key
 * unique.
 */
package ir.tapsell.plus;

import java.lang.reflect.InvocationTargetException;
import kotlin.coroutines.CoroutineContext;

public interface ExceptionHandler extends CoroutineContext.Element {
    DefaultInstanceHolder DEFAULT_HANDLER = DefaultInstanceHolder.INSTANCE;

    void handleFailure(CoroutineContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException;

    final class DefaultInstanceHolder implements CoroutineContext.Key {
        static final DefaultInstanceHolder INSTANCE = new DefaultInstanceHolder();

        private DefaultInstanceHolder() {
        }
    }
}
