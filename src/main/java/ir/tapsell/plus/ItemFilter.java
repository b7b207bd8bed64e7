/*
 * Declares a single predicate that tests whether an item matches.
 */
package ir.tapsell.plus;

public interface ItemFilter<T> {

    boolean test(T t);
}
