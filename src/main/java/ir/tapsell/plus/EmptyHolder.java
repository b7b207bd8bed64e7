package ir.tapsell.plus;

/**
 * Declares no members and has only the implicit public constructor.
 * Declares no members, so its instances carry no state.
 */
public final class EmptyHolder {
}
