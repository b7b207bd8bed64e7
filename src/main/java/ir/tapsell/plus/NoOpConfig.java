/*
 * An empty class with no state. DefaultOptions builds its shared instance from one.
 */
package ir.tapsell.plus;

final public class NoOpConfig {
}
