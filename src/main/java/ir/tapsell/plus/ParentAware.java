/*
 * Declares a single callback through which an object is given its parent.
 */
package ir.tapsell.plus;

public interface ParentAware {

    void attachParent(ParentAware parent);

}
