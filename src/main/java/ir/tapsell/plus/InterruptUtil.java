/*
 * Sets the current thread's interrupt flag again when given an InterruptedException.
 */
package ir.tapsell.plus;

abstract class InterruptUtil {
    static void restoreInterrupt(Throwable t) {
        if (t instanceof InterruptedException) {
            Thread.currentThread().interrupt();
        }
    }
}
