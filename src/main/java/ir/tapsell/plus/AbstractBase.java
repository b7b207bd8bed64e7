package ir.tapsell.plus;

/**
 * Empty abstract type with no members or behavior of its own.
 * Has no members, so subclasses inherit no state or behaviour from it.
 */
public abstract class AbstractBase {
}
