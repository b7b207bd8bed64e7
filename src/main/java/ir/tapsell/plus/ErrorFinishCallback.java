/*
 * On failure, stores the error on the task and clears its loading flag before telling the
 * listener, so the listener sees the task's final state; success is ignored.
 */
package ir.tapsell.plus;

final class ErrorFinishCallback implements LoadCallback {
    final TaskListener listener;
    final LoadTask task;

    ErrorFinishCallback(TaskListener listener, LoadTask task) {
        this.listener = listener;
        this.task = task;
    }

    @Override
    public final void onSuccess(Object o) { }

    @Override
    public final void onFailure(Throwable th) {
        task.setError(th);
        task.setLoading(false);
        listener.onFailed(task);
    }
}
