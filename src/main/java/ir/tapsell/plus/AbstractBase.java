package ir.tapsell.plus;

/**
 * Empty abstract type with no members or behavior of its own.
 */
public abstract class AbstractBase {
}
