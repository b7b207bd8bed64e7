/*
 * Builds coroutine contexts by merging a parent context with an added one, and finds undispatched
 * caller frames in a continuation chain. mergeContexts is the shared step behind foldCopies and
 * newCoroutineContext, and it reduces to a plain plus unless hasCopyableElement reports an element
 * on either side. findUndispatchedCaller walks caller frames for updateUndispatchedCompletion,
 * which saves the context on the frame it finds.
 */
package ir.tapsell.plus;

/**
 * Helpers for combining coroutine contexts.
 */
public abstract class CoroutineContexts {

    /**
     * When either side reports a copyable element, rebuilds origin by folding each element into
     * the empty context. It rebuilds folded the same way with ContextCombiner only if folded
     * itself reported one, then joins the two with origin on the left.
     */
    private static final CoroutineCtx mergeContexts(CoroutineCtx origin, CoroutineCtx folded, boolean dispatcher) {
        final boolean hasElement = hasCopyableElement(origin);
        final boolean plusElement = hasCopyableElement(folded);
        if (!(hasElement || plusElement)) {
            return origin.plus(folded);
        }
        final ObjectRef newContext = new ObjectRef();
        newContext.value = folded;

        final EmptyContext empty = EmptyContext.INSTANCE;

        // Appends every element of the origin context to an empty context.
        final class ElementAppender extends LambdaBase implements TwoArgFunction {

            ElementAppender() {
                super(2);
            }

            @Override
            public Object invoke(Object o, Object o1) {
                return append((CoroutineCtx) o, (CoroutineCtx.Element) o1);
            }

            public final CoroutineCtx append(CoroutineCtx acc, CoroutineCtx.Element element) {
                return acc.plus(element);
            }
        }

        final CoroutineCtx fold = (CoroutineCtx) origin.fold(empty, new ElementAppender());
        if (plusElement) {
            newContext.value = ((CoroutineCtx) newContext.value)
                    .fold(empty, ContextCombiner.INSTANCE);
        }
        return fold.plus((CoroutineCtx) newContext.value);
    }

    public static final String getContextName(CoroutineCtx context) {
        return null;
    }

    private static final boolean hasCopyableElement(CoroutineCtx context) {

        // Starts from FALSE and returns the Boolean that BooleanAccumulator leaves after visiting
        // each element.
        return ((Boolean) context.fold(Boolean.FALSE, BooleanAccumulator.INSTANCE))
                .booleanValue();
    }

    /**
     * Only the added context is checked here; when it reports nothing, origin is joined with a
     * plain plus without checking origin's elements.
     */
    public static final CoroutineCtx foldCopies(CoroutineCtx origin, CoroutineCtx context) {
        return CoroutineContexts.hasCopyableElement(context)
                ? CoroutineContexts.mergeContexts(origin, context, false)
                : origin.plus(context);
    }

    // Adds the default dispatcher when the merged context has no interceptor.
    public static final CoroutineCtx newCoroutineContext(
            ScopeOwner scope, CoroutineCtx context) {
        final CoroutineCtx result = CoroutineContexts.mergeContexts(scope.getCoroutineContext(), context, true);
        // Adds the default dispatcher when the result is not that dispatcher itself and has no
        // Interceptor.KEY element, so a context without an interceptor still gets one.
        return result != DispatcherProvider.getDefault() && result.get(Interceptor.KEY) == null
                ? result.plus(DispatcherProvider.getDefault()) : result;

    }

    /**
     * The start frame is only tested for being a DispatchedFrame; the undispatched test applies to
     * its callers. For start, then a plain frame, then an UndispatchedFrame, it returns that
     * frame. A DispatchedFrame met first ends the walk with null.
     */
    public static final UndispatchedFrame findUndispatchedCaller(CallerFrame start) {

        CallerFrame frame = start;
        while (true) {
            if (frame instanceof DispatchedFrame) {
                return null;
            }

            frame = frame.getCallerFrame();
            if (frame == null) {
                return null;
            }

            if (frame instanceof UndispatchedFrame) {
                return (UndispatchedFrame) frame;
            }
        }
    }

    /**
     * Returns null without walking when completion is not a CallerFrame or the context has no
     * UndispatchedMarker element. Otherwise it stores context and oldValue on the frame it finds.
     */
    public static final UndispatchedFrame updateUndispatchedCompletion(
            Resumable completion, CoroutineCtx context, Object oldValue) {
        if (!(completion instanceof CallerFrame)) {
            return null;
        } else if (context.get(UndispatchedMarker.KEY) == null) {
            return null;
        } else {
            final UndispatchedFrame undispatchedCaller = CoroutineContexts.findUndispatchedCaller((CallerFrame) completion);
            if (undispatchedCaller != null) {
                undispatchedCaller.saveContext(context, oldValue);
            }

            return undispatchedCaller;
        }
    }
}
