package ir.tapsell.plus;

/**
 * A disposable resource.
 */
public interface Disposable {

  /**
   * Returns true if this resource has been disposed.
   */
  boolean isDisposed();

  /**
   * Disposes this resource.
   */
  void dispose();

}
