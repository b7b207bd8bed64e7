package ir.tapsell.plus;

/**
 * Empty implementation of {@link Placeholder}.
 */
final class EmptyImplementation implements Placeholder {
  /**
   * Has no state and no members besides this constructor.
   */
  public EmptyImplementation() {}
}
