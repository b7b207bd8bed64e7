/*
 * Adds one throwable as suppressed by another after null checks. The call is skipped when both are
 * the same object, which Throwable.addSuppressed rejects.
 */
package ir.tapsell.plus;

abstract class ThrowablesKt {
    public static void addSuppressed(Throwable throwable, Throwable exception) {
        Checks.checkNotNullParameter(throwable, "<this>");
        Checks.checkNotNullParameter(exception, "exception");
        if (throwable != exception) {
            SuppressionStrategy.INSTANCE.addSuppressed(throwable, exception);
        }
    }
}
