/*
 * Keeps a volatile delegate that starts as an EmptyImplementation; configure and flush have empty
 * bodies.
 */
package ir.tapsell.plus;

public abstract class StubHolder {
    private static volatile StubDelegate delegate = new EmptyImplementation();

    public static void configure(int first, int second) {
    }

    public static void flush() {
    }
}
