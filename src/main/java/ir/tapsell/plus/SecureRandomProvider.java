package ir.tapsell.plus;

import java.util.Random;

public final class SecureRandomProvider extends RandomSource {
    private final RandomThreadLocal randomHolder = new RandomThreadLocal();

    /**
     * Returns the calling thread's own Random, never shared across threads.
     */
    @Override // ir.tapsell.plus.RandomSource
    public Random getRandom() {
        Object objGet = this.randomHolder.get();
        Checks.checkNotNull(objGet, "get(...)");
        return (Random) objGet;
    }
}
