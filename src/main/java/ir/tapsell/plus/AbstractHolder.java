package ir.tapsell.plus;

/**
 * Empty abstract base with only a no-argument constructor.
 * Package-private abstract base with no members.
 */
public abstract class AbstractHolder {

    public AbstractHolder() {

    }

}
