package ir.tapsell.plus;

/**
 * Has no members, so subclasses inherit no state or behaviour from it.
 */
public abstract class AbstractBase {
}
