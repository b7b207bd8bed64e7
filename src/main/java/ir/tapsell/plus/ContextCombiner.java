package ir.tapsell.plus;

/**
 * A stateless fold step, shared as a singleton, that adds each element to the accumulated context.
 */
final class ContextCombiner extends LambdaBase implements TwoArgFunction {

    public static final ContextCombiner INSTANCE = new ContextCombiner();

    ContextCombiner() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        return combine((CoroutineCtx) o, (CoroutineCtx.Element) o1);
    }

    public final CoroutineCtx combine(CoroutineCtx acc, CoroutineCtx.Element element) {
        return acc.plus(element);
    }
}
