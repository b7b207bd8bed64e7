/*
 * Builds lazy element sequences, either by wrapping an iterator for a single pass or by generating
 * elements from a seed and a next function.
 */
package ir.tapsell.plus;

import java.util.Iterator;

abstract class SequenceUtils extends SequenceJvmUtils {
    /**
     * Returns the same iterator every time, which is why the result goes through constrainOnce.
     */
    public static ElementSequence asSequence(final Iterator iterator) {
        Checks.checkParameterNotNull(iterator, "<this>");
        return constrainOnce(new ElementSequence() {
            @Override // ir.tapsell.plus.ElementSequence
            public Iterator iterator() {
                return iterator;
            }
        });
    }

    /**
     * Wraps only when the sequence is not already a SingleUseSequence, so repeated calls add no
     * extra layers.
     */
    public static final ElementSequence constrainOnce(ElementSequence sequence) {
        Checks.checkParameterNotNull(sequence, "<this>");
        return !(sequence instanceof SingleUseSequence) ? new SingleUseSequence(sequence) : sequence;
    }

    public static ElementSequence generateFromSeedFunction(NoArgFunction seedFunction, SingleArgFunction nextFunction) {
        Checks.checkParameterNotNull(seedFunction, "seedFunction");
        Checks.checkParameterNotNull(nextFunction, "nextFunction");
        return new GeneratedSequence(seedFunction, nextFunction);
    }

    /**
     * A null seed gives the empty sequence; any other seed is captured in a no-argument function,
     * so GeneratedSequence handles both generator forms.
     */
    public static ElementSequence generateFromNullableSeed(final Object seed, SingleArgFunction nextFunction) {
        Checks.checkParameterNotNull(nextFunction, "nextFunction");
        final class SeedInvoker extends LambdaBase implements NoArgFunction {
            SeedInvoker() {
                super(0);
            }

            @Override // ir.tapsell.plus.NoArgFunction
            public final Object invoke() {
                return seed;
            }
        }
        return seed == null ? EmptyElementSequence.INSTANCE : new GeneratedSequence(new SeedInvoker(), nextFunction);
    }
}
