/*
 * Singleton holding one process-wide Level, NONE until setLevel replaces it; each Level carries a
 * rank from 0 to 3.
 */
package ir.tapsell.plus;

import kotlin.jvm.internal.Intrinsics;

public final class Logger2 {
    public static final Logger2 INSTANCE = new Logger2();
    private static Level level = Level.NONE;

    public enum Level {
        NONE(0),
        WARN(1),
        THROW(2),
        ASSERT(3);

        private final int level;

        Level(int level) {
            this.level = level;
        }

        public final int getLevel() {
            return this.level;
        }
    }

    private Logger2() {
    }

    public static final void setLevel(Level newLevel) {
        // A null argument throws here, so the stored level is never null.
        Intrinsics.checkNotNullParameter(newLevel, "<set-?>");
        level = newLevel;
    }
}
