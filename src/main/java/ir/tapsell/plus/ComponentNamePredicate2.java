/*
 * Wraps the static check IntentSanitizer.Builder.j in an androidx Predicate over ComponentName, so
 * that it can be negated or combined with other predicates.
 */
package ir.tapsell.plus;

import android.content.ComponentName;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ComponentNamePredicate2 implements Predicate<ComponentName> {
    @Override
    public final boolean test(ComponentName componentName) {
        return IntentSanitizer.Builder.j(componentName);
    }

    @Override // androidx.core.util.Predicate
    public Predicate<ComponentName> negate() {
        // Negate, and and or are all handed to PredicateComposer, with this instance as the first
        // operand.
        return PredicateComposer.negate(this);
    }

    @Override // androidx.core.util.Predicate
    public Predicate<ComponentName> and(Predicate<? super ComponentName> predicate) {
        return PredicateComposer.and(this, predicate);
    }

    @Override // androidx.core.util.Predicate
    public Predicate<ComponentName> or(Predicate<? super ComponentName> predicate) {
        return PredicateComposer.or(this, predicate);
    }
}
