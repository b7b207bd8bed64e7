/*
 * Stateless singleton marker; the private constructor leaves INSTANCE as its only object.
 */
package ir.tapsell.plus;

public final class EmptyMarker implements SingletonMarker {
    public static final EmptyMarker INSTANCE = new EmptyMarker();

    private EmptyMarker() {
    }
}
