/*
 * An immutable pair of strings with getters. Only code in this package can construct one, and
 * nulls are stored as given.
 */
package ir.tapsell.plus;

final public class StringPair {
    private final String first;

    private final String second;

    StringPair(String str1, String str2) {
        first = str1;
        second = str2;
    }

    public final String getSecond() {
        return this.second;
    }

    public final String getFirst() {
        return this.first;
    }
}
