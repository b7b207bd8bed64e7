/*
 * Declares a public marker interface with no methods of its own.
 */
package ir.tapsell.plus;

public interface MarkerInterface3 {
}
