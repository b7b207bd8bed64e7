/*
 * Turns a start timestamp into elapsed milliseconds and forwards it to the TimingReporter along
 * with the other arguments.
 */
package ir.tapsell.plus;

final class TimingCallbackAdapter implements TimingCallback {
    final TimingReporter reporter;

    TimingCallbackAdapter(final TimingReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void onTimedResult(final int what,
                                    final long task_started,
                                    final String message) {
        // Elapsed time is wall-clock now minus task_started; for example, a start of 1000 and a
        // now of 1250 give 250, and a start in the future gives a negative value.
        final long task_took = System.currentTimeMillis() - task_started;
        reporter.reportResult(what, task_took, message);
    }

    @Override
    public final void onTimedEvent(final int what, final long task_started) {
        final long task_took = System.currentTimeMillis() - task_started;
        reporter.reportEvent(what, task_took);
    }
}
