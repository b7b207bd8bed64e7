/*
 * Builds a task scope from an execution context, cancels a scope's context, and runs a suspending
 * block inside a wrapper task tied to a caller's completion.
 */
package ir.tapsell.plus;

public abstract class CoroutineUtilsKt {

    public static final TaskScope getScope(ExecutionContext $this$scope) {
        // A job is added only when the context has none under JobElement.KEY, so the returned
        // scope always carries a job that cancelScope can cancel.
        return new SimpleScope($this$scope.get(JobElement.KEY) == null ? $this$scope.plus(JobHelpers.newJob(null, 1, null)) : $this$scope);
    }

    public static final void cancelScope(TaskScope $this$cancelScope) {
        JobHelpers.cancel($this$cancelScope.getCoroutineContext());
    }

    public static final Object runSuspending(SuspendBlock $this$runSuspending, ResumeHandle $completion) {
        ScopedTask wrapperCoroutine = new ScopedTask($completion.getContext(), $completion);
        Object result = Undispatched.startOrReturn(wrapperCoroutine, wrapperCoroutine, $this$runSuspending);
        // When the block suspends, the marker goes back to the caller and the completion is
        // reported to the suspension probes.
        if (result == SuspendMarkers.suspended())
            SuspendProbes.onSuspended($completion);
        return result;
    }

}
