/*
 * Stateless KeyManagerBase singleton; the private constructor makes INSTANCE its only instance.
 */
package ir.tapsell.plus;

public final class DefaultInstance implements KeyManagerBase {
    public static final DefaultInstance INSTANCE = new DefaultInstance();

    private DefaultInstance() {
    }
}
