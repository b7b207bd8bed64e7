/*
 * Source of a single primitive long value.
 */
package ir.tapsell.plus;

public interface LongProvider {
  long getValue();
}
