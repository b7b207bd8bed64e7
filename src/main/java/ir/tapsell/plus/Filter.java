/*
 * Single-method predicate: apply returns whether the given element passes.
 */
package ir.tapsell.plus;

public interface Filter {
  boolean apply(Object element);
}
