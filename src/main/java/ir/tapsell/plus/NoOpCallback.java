package ir.tapsell.plus;

/**
 * An implementation of CallbackMarker without any members of its own.
 */
final class NoOpCallback implements CallbackMarker {
}
