/*
 * Defines four start modes and hands a suspend block, with or without a receiver, to the matching
 * start helper. DEFAULT goes to CancellableStart, ATOMIC to AtomicStart and UNDISPATCHED to
 * UndispatchedStart. LAZY starts nothing here, so the block stays unstarted until something else
 * runs it. The default branch cannot be reached with the four constants and throws
 * NoWhenBranchMatchedException.
 */
package ir.tapsell.plus;

import kotlin.NoWhenBranchMatchedException;

public enum CoroutineStart {
    DEFAULT,
    LAZY,
    ATOMIC,
    UNDISPATCHED;

    /**
     * Empty static hook with no body.
     */
    public static void isLazy$annotations() {
    }

    public final <T> void invoke(SuspendBlock block, Continuation<? super T> continuation) {
        switch (this) {
            case DEFAULT:
                CancellableStart.start(block, continuation);
                break;
            case ATOMIC:
                AtomicStart.start(block, continuation);
                break;
            case UNDISPATCHED:
                UndispatchedStart.start(block, continuation);
                break;
            case LAZY:
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final boolean isLazy() {
        return this == LAZY;
    }

    /**
     * Works like the two-argument invoke, but forwards a receiver object to each helper.
     */
    public final <R, T> void invoke(SuspendReceiverBlock block, R receiver, Continuation<? super T> continuation) {
        switch (this) {
            case DEFAULT:
                CancellableStart.startWithReceiverDefault(block, receiver, continuation, null, 4, null);
                break;
            case ATOMIC:
                AtomicStart.startWithReceiver(block, receiver, continuation);
                break;
            case UNDISPATCHED:
                UndispatchedStart.startWithReceiver(block, receiver, continuation);
                break;
            case LAZY:
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
