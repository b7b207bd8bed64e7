package ir.tapsell.plus;

final class BooleanAccumulator extends LambdaBase implements TwoArgFunction {
    public static final BooleanAccumulator INSTANCE = new BooleanAccumulator();

    BooleanAccumulator() {
        super(2);
    }

    @Override
    public Object invoke(Object o, Object o1) {
        return accumulate((Boolean) o, (CoroutineCtx.Element) o1);
    }

    /**
     * Returns the accumulator unchanged for every element, so a fold keeps its initial value.
     */
    public final Boolean accumulate(boolean acc, CoroutineCtx.Element element) {
        return acc;
    }
}
