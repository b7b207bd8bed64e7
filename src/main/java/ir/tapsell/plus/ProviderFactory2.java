/*
 * Supplier whose get builds a new ProviderValue on every call; getInstance returns whatever
 * SingletonHolder3.getInstance returns.
 */
package ir.tapsell.plus;

public final class ProviderFactory2 implements Supplier2 {
    public static ProviderFactory2 getInstance() {
        return SingletonHolder3.getInstance();
    }

    @Override
    public final Object get() {
        return new ProviderValue();
    }
}
