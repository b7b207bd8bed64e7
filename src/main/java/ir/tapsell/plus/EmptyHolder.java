package ir.tapsell.plus;

/**
 * Declares no members and has only the implicit public constructor.
 */
public final class EmptyHolder {
}
