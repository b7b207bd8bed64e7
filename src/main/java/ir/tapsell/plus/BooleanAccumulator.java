/*
 * Singleton fold step for coroutine contexts. invoke casts its arguments and returns the
 * accumulated Boolean unchanged, ignoring each element; unboxing makes a null accumulator throw.
 */
package ir.tapsell.plus;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

final class BooleanAccumulator extends Lambda implements Function2 {
    public static final BooleanAccumulator INSTANCE = new BooleanAccumulator();

    BooleanAccumulator() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        return accumulate((Boolean) o, (CoroutineContext.Element) o1);
    }

    public final Boolean accumulate(boolean acc, CoroutineContext.Element element) {
        return acc;
    }
}
