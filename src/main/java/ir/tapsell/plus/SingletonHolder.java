package ir.tapsell.plus;

/**
 * Holds a single shared instance created when the class is loaded.
 */
abstract class SingletonHolder {
  /**
   * Built once during class initialization. Every getInstance call returns this object.
   */
  private static final SharedRegistry instance = new SharedRegistry();

  static SharedRegistry getInstance() {
    return instance;
  }
}
