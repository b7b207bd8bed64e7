/*
 * Holds one eagerly created ProviderFactory2, shared through getInstance.
 */
package ir.tapsell.plus;

abstract class SingletonHolder3 {
    private static final ProviderFactory2 instance = new ProviderFactory2();

    static ProviderFactory2 getInstance() {
        return instance;
    }
}
