package ir.tapsell.plus;

/**
 * Marks a type that has exactly one instance (see EmptyMarker).
 */
public interface SingletonMarker {
}
