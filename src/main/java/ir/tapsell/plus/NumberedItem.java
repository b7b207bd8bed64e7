/*
 * Declares a single accessor returning an item's int number.
 */
package ir.tapsell.plus;

public interface NumberedItem {
    int getNumber();
}
