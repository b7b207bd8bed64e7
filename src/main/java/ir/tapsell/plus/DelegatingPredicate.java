/*
 * Wraps another androidx Predicate. test hands the wrapped predicate and the object to
 * PredicateComposer, while and, or and negate compose through PredicateComposer with this wrapper,
 * not the inner predicate, as the operand.
 */
package ir.tapsell.plus;

import androidx.core.util.Predicate;

public final class DelegatingPredicate implements Predicate
{
    public DelegatingPredicate(final Predicate predicate)
    {
        this.predicate = predicate;
    }

    @Override
    public final boolean test(final Object object)
    {
        return PredicateComposer.test(predicate, object);
    }

    @Override
    public Predicate and(final Predicate other)
    {
        return PredicateComposer.and(this, other);
    }

    @Override
    public Predicate negate()
    {
        return PredicateComposer.negate(this);
    }

    @Override
    public Predicate or(final Predicate other)
    {
        return PredicateComposer.or(this, other);
    }

    public final Predicate predicate;
}
