package ir.tapsell.plus;

public final class EmptyMarker implements SingletonMarker {
    /**
     * The private constructor makes this field the only instance.
     */
    public static final EmptyMarker INSTANCE = new EmptyMarker();

    private EmptyMarker() {
    }
}
