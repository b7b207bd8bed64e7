/*
 * Receives log messages at four levels, each tagged with a render phase; errors also carry a
 * throwable.
 */
package ir.tapsell.plus;

public interface LogSink {
    void logInfo(RenderPhase phase, String message);

    void logWarning(RenderPhase phase, String message);

    void logError(RenderPhase phase, String message, Throwable throwable);

    void logDebug(RenderPhase phase, String message);
}
