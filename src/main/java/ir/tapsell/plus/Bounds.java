/*
 * Immutable rectangle for an element. The constructor takes a top-left corner plus a width and
 * height and stores the right and bottom edges. The getters therefore return edges, not sizes,
 * along with an int type code.
 */
package ir.tapsell.plus;

/**
 * Bounds of an element, given by its top-left corner and its size.
 */
public final class Bounds {
    private final float left;
    private final float top;
    private final float right;
    private final float bottom;
    private final int type;

    /**
     * Right and bottom are computed once here. For example, left 10 with width 30 gives right 40.
     * Negative sizes are accepted as given.
     */
    public Bounds(float left, float top, float width, float height, int type) {
        this.left = left;
        this.top = top;
        this.right = left + width;
        this.bottom = top + height;
        this.type = type;
    }

    final float getBottom() {
        return this.bottom;
    }

    final float getLeft() {
        return this.left;
    }

    final float getRight() {
        return this.right;
    }

    final float getTop() {
        return this.top;
    }

    final int getType() {
        return this.type;
    }
}
