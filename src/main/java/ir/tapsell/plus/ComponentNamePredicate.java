/*
 * Matches objects against one fixed ComponentName by equality. Its and, negate and or methods pass
 * this predicate to PredicateComposer, which builds the combined predicate.
 */
package ir.tapsell.plus;

import android.content.ComponentName;

import androidx.core.util.Predicate;

public final class ComponentNamePredicate implements Predicate {
    public final ComponentName componentName;

    public ComponentNamePredicate(ComponentName componentName) {
        this.componentName = componentName;
    }

    @Override
    public final Predicate and(Predicate predicate) {
        return PredicateComposer.and(this, predicate);
    }

    @Override
    public final Predicate negate() {
        return PredicateComposer.negate(this);
    }

    @Override
    public final Predicate or(Predicate predicate) {
        return PredicateComposer.or(this, predicate);
    }

    @Override
    public final boolean test(Object obj) {
        // The argument is cast before the comparison, so a non-ComponentName argument throws
        // ClassCastException. A null argument casts without error, and equals then returns false.
        return componentName.equals((ComponentName) obj);
    }
}
