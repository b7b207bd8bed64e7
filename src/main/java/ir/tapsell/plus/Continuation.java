/*
 * Generic callback type that exposes a coroutine context and a resumeWith method taking an untyped
 * result.
 */
package ir.tapsell.plus;

import kotlin.coroutines.CoroutineContext;

public interface Continuation<T> {
    CoroutineContext getContext();

    void resumeWith(Object result);
}
