/*
 * Exposes DefaultProviders.INSTANCE as the interface's shared default constant.
 */
package ir.tapsell.plus;

public interface DefaultProvider {

  static final DefaultProvider DEFAULT_INSTANCE = DefaultProviders.INSTANCE;

}
