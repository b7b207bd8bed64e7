/*
 * Tests string keys through an intent sanitizer builder helper, and builds and, or and negate
 * compositions through PredicateComposer.
 */
package ir.tapsell.plus;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class IntentKeyPredicate implements Predicate {
    @Override // androidx.core.util.Predicate
    public Predicate and(Predicate other) {
        return PredicateComposer.and(this, other);
    }

    @Override // androidx.core.util.Predicate
    public Predicate negate() {
        return PredicateComposer.negate(this);
    }

    @Override // androidx.core.util.Predicate
    public Predicate or(Predicate other) {
        return PredicateComposer.or(this, other);
    }

    @Override // androidx.core.util.Predicate
    public final boolean test(Object obj) {
        // The argument is cast to String, so a non-string input throws ClassCastException.
        return IntentSanitizer.Builder.b((String) obj);
    }
}
