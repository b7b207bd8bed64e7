/*
 * Predicate over a primitive int that answers whether the value matches.
 */
package ir.tapsell.plus;

public interface IntMatcher {
  boolean matches(int value);
}
