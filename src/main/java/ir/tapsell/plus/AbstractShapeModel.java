/*
 * Empty abstract subclass of com.google.android.material.shape.g that adds no members.
 */
package ir.tapsell.plus;

public abstract class AbstractShapeModel extends com.google.android.material.shape.g {
}
