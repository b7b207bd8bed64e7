/*
 * An immutable pair of ints for width and height, where each side is either -1 or non-negative. It
 * has shared UNSPECIFIED (-1x-1) and ZERO constants. Equality compares both sides and toString
 * renders "WxH".
 */
package ir.tapsell.plus;

import com.google.common.base.Preconditions;

public final class IntSize {
    public static final IntSize UNSPECIFIED;
    public static final IntSize ZERO;
    private final int width;
    private final int height;

    static {
        IntSize d = new IntSize(-1, -1); // Create an instance with width and height of -1
        UNSPECIFIED = d;
        IntSize h = new IntSize(0, 0); // Create an instance with width and height of 0
        ZERO = h;
    }

    // Constructors
    public IntSize(int width, int height) {
        // -1 is accepted as a marker, and any other negative value makes checkArgument throw
        // IllegalArgumentException. Example: (-1, 5) passes and (-2, 5) throws.
        boolean isValid = (width == -1 || width >= 0) && (height == -1 || height >= 0);
        Preconditions.checkArgument(isValid);
        this.width = width;
        this.height = height;
    }

    /**
     * @return The height component.
     */
    public final int getHeight() {
        return this.height;
    }

    /**
     * @return The width component.
     */
    public final int getWidth() {
        return this.width;
    }

    @Override
    public final String toString() {
        int w = this.width;
        int h = this.height;
        StringBuilder builder = new StringBuilder(16);
        builder.append(w);
        builder.append("x");
        builder.append(h);
        return builder.toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null) {
            return false;
        } else if (this == other) {
            return true;
        } else if (!(other instanceof IntSize)) {
            return false;
        } else {
            IntSize size = (IntSize)other;
            return this.width == size.width && this.height == size.height;
        }
    }

    @Override
    public final int hashCode() {
        int w = this.width;
        // The width is rotated by 16 bits and XORed with the height. Example: (1, 0) hashes to
        // 65536 and (0, 1) to 1. For -1 the rotation gives -1 and the XOR gives 0, so UNSPECIFIED
        // and ZERO both hash to 0.
        return (w << 16 | w >>> 16) ^ this.height;
    }
}
