/*
 * Mutable holder for one int that starts at 2; setValue returns the same builder for chaining, and
 * the static getValue reads the field.
 */
package ir.tapsell.plus;

public final class IntValueBuilder {
    private int value;

    static int getValue(IntValueBuilder intValueBuilder) {
        return intValueBuilder.value;
    }

    public IntValueBuilder() {
        value = 2;
    }

    public final IntValueBuilder setValue(int value) {
        this.value = value;
        return this;
    }

}
