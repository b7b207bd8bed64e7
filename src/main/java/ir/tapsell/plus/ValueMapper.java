/*
 * Stores an int and converts it to another int through a fixed table.
 */
package ir.tapsell.plus;

final class ValueMapper {
    public final int value;

    public ValueMapper(int i, int i2) {
        // Only the second argument is kept.
        this.value = i2;
    }

    /**
     * Maps 2 to 10, 5 to 11, 29 to 12, 42 to 16, 22 to 1073741824 and 23 to 15. Any other value
     * gives 0, so 7 returns 0.
     */
    public final int mapValue() {
        int i = this.value;
        if (i == 2) {
            return 10;
        }
        if (i == 5) {
            return 11;
        }
        if (i == 29) {
            return 12;
        }
        if (i == 42) {
            return 16;
        }
        if (i == 22) {
            return 1073741824;
        }
        return i == 23 ? 15 : 0;
    }

}
