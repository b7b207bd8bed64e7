/*
 * Declares no members and ignores the EventSource passed to its constructor.
 */
package ir.tapsell.plus;

final class NoOpCallbackHolder implements EventListener {
    NoOpCallbackHolder(EventSource listener) {
    }
}
