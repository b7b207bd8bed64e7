/*
 * Provides static helpers that clamp int and long values to bounds and build int ranges and
 * progressions, delegating construction to IntStepRange and IntSpan.
 */
package ir.tapsell.plus;

abstract class RangeUtils extends RangeBase {

    /**
     * Raises the value to the minimum; for example, coerceAtLeast(3, 5) gives 5 and
     * coerceAtLeast(7, 5) gives 7.
     */
    public static int coerceAtLeast(int coerceAtLeast, int minimumValue) {
        return coerceAtLeast < minimumValue ? minimumValue : coerceAtLeast;
    }

    public static int coerceAtMost(int coerceAtMost, int maximumValue) {
        return coerceAtMost > maximumValue ? maximumValue : coerceAtMost;
    }

    public static long coerceAtMost(long coerceAtMost, long maximumValue) {
        return coerceAtMost > maximumValue ? maximumValue : coerceAtMost;
    }

    public static int coerceIn(int coerceIn, int minimumValue, int maximumValue) {
        if (minimumValue <= maximumValue) {
            // Clamps to both bounds; for example, coerceIn(15, 0, 10) gives 10 and coerceIn(-2, 0,
            // 10) gives 0.
            return coerceIn < minimumValue ? minimumValue : (coerceIn > maximumValue) ? maximumValue : coerceIn;
        }
        // An inverted range always throws, even if the value would otherwise pass unchanged.
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
    }

    public static long coerceIn(long coerceIn, long minimumValue, long maximumValue) {
        if (minimumValue <= maximumValue) {
            return coerceIn < minimumValue ? minimumValue : (coerceIn > maximumValue) ? maximumValue : coerceIn;
        }
        throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
    }

    public static IntStepRange downTo(int startValue, int endValue) {
        // Builds a descending progression with step -1; for example, downTo(5, 1) covers 5, 4, 3,
        // 2, 1.
        return IntStepRange.companion.fromClosedRange(startValue, endValue, -1);
    }

    public static IntStepRange withStep(IntStepRange rangeTo, int step) {
        ParamChecks.checkNotNullParameter(rangeTo, "<this>");
        RangeBase.checkStepIsPositive(step > 0, step);
        // The requested step must be positive, and its sign is flipped for a descending
        // progression, so downTo(10, 1) with step 3 becomes a step of -3.
        return IntStepRange.companion.fromClosedRange(rangeTo.getFirst(), rangeTo.getLast(), rangeTo.getStep() <= 0 ? -step : step);
    }

    public static IntSpan until(int endDynamicValue, int endExclusiveInput) {
        // The end is exclusive, so until(0, 5) is 0..4. An end of Integer.MIN_VALUE returns the
        // empty span because subtracting one would overflow.
        return endExclusiveInput <= Integer.MIN_VALUE ? IntSpan.companion.getEmpty() : new IntSpan(endDynamicValue, endExclusiveInput - 1);
    }

}
