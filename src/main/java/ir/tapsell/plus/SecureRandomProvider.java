/*
 * Backs Kotlin's platform random with a per-thread java.util.Random, so concurrent callers never
 * share one generator's state.
 */
package ir.tapsell.plus;

import java.util.Random;
import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class SecureRandomProvider extends AbstractPlatformRandom {
    private final RandomThreadLocal randomHolder = new RandomThreadLocal();

    @Override // kotlin.random.AbstractPlatformRandom
    public Random getImpl() {
        Object objGet = this.randomHolder.get();
        // initialValue always returns a new Random, so this check passes.
        Intrinsics.checkNotNull(objGet, "get(...)");
        return (Random) objGet;
    }
}
