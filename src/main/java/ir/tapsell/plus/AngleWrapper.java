/*
 * Holds one immutable string and renders it wrapped in angle brackets, so "abc" prints as "<abc>"
 * and null as "<null>".
 */
package ir.tapsell.plus;

public final class AngleWrapper {

    public final String value;

    public AngleWrapper(String value) {
        this.value = value;
    }

    public String toString() {
        return "<" + value + ">";
    }
}
