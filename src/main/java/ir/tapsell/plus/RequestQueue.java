/*
 * Runs queued requests one at a time through a single current task. enqueue appends to a FIFO
 * deque. processQueue, reached through the static helpers or resume, starts a task for the first
 * request whose zza value is non-null and accepted by the checker. Requests skipped before it are
 * discarded. submit forwards a request to the running task and returns null when no task is
 * running. A flag can clear the whole queue when a condition reported by the ads client is false.
 * The constructor registers a listener that, together with the static accessors, gives helper
 * classes access to the private state.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.zzt;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayDeque;

public final class RequestQueue {
    private final RequestChecker checker;
    private final ListenerRegistry registry;
    private final RequestHelper helper;
    private final ArrayDeque pending;
    private RequestTask current;
    /**
     * State is 1 after construction and after resume, and 2 once submit is called; getState
     * exposes it to helpers.
     */
    private int state = 1;

    public RequestQueue(RequestChecker checker, ListenerRegistry registry, RequestHelper helper) {
        this.checker = checker;
        this.registry = registry;
        this.helper = helper;
        this.pending = new ArrayDeque();
        registry.register(new QueueListener(this));
    }

    static ArrayDeque getPending(RequestQueue queue) {
        return queue.pending;
    }

    /**
     * The task argument is not checked: any call clears the slot, which lets processQueue start
     * the next request.
     */
    static void clearCurrent(RequestQueue queue, RequestTask task) {
        queue.current = null;
    }

    static void process(RequestQueue queue) {
        queue.processQueue();
    }

    static int getState(RequestQueue queue) {
        return queue.state;
    }

    private final synchronized void processQueue() {
        if ((Boolean) zzba.zzc().a(AdFlags.clearQueueWhenInactive) && !zzt.zzo().i().zzh().h()) {
            this.pending.clear();
            return;
        }
        // Nothing starts while a task is running, and the loop breaks after starting one, so at
        // most one task is active.
        if (this.isIdle()) {
            while(!this.pending.isEmpty()) {
                QueuedRequest request = (QueuedRequest) this.pending.pollFirst();
                // Requests that fail this check have already been polled, so they are dropped
                // rather than requeued.
                if (request == null || (request.zza() != null && this.checker.accepts(request.zza()))) {
                    RequestChecker requestChecker = this.checker;
                    RequestHelper requestHelper = this.helper;
                    this.current = new RequestTask(requestChecker, requestHelper, request);
                    this.current.start(new TaskListener(this, request));
                    break;
                }
            }
        }
    }

    private final boolean isIdle() {
        boolean idle;
        // Java monitors are reentrant, so calling this from the synchronized methods does not
        // deadlock.
        synchronized (this) {
            idle = this.current == null;
        }

        return idle;
    }

    public final synchronized ListenableFuture submit(QueuedRequest request) {
        this.state = 2;
        if (this.isIdle()) {
            return null;
        }
        return this.current.submit(request);
    }

    public final synchronized void enqueue(QueuedRequest request) {
        this.pending.add(request);
    }

    /**
     * Resets state to 1 and tries to start the next pending request.
     */
    final void resume() {
        synchronized (this) {
            this.state = 1;
            this.processQueue();
        }
    }
}
