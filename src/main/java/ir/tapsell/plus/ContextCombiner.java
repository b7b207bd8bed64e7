/*
 * Singleton fold step that adds each coroutine context element to the accumulated context through
 * plus. CoroutineContexts uses it to rebuild an added context element by element.
 */
package ir.tapsell.plus;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class ContextCombiner extends Lambda implements Function2 {

    public static final ContextCombiner INSTANCE = new ContextCombiner();

    ContextCombiner() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        return combine((CoroutineContext) o, (CoroutineContext.Element) o1);
    }

    public final CoroutineContext combine(CoroutineContext acc, CoroutineContext.Element element) {
        return acc.plus(element);
    }
}
