/*
 * Empty abstract class whose only member is a no-argument constructor calling Object's.
 */
package ir.tapsell.plus;

public abstract class AbstractMarker2 {

    public AbstractMarker2() {
        super();
    }
}
