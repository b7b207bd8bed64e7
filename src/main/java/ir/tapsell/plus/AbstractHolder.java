package ir.tapsell.plus;

/**
 * Empty abstract base with only a no-argument constructor.
 */
public abstract class AbstractHolder {

    public AbstractHolder() {

    }

}
