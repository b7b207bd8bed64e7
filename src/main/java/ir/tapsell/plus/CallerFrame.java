/*
 * Each frame can return another CallerFrame, so frames can be followed as a chain.
 */
package ir.tapsell.plus;

public interface CallerFrame {
    CallerFrame getCallerFrame();
}
