/*
 * Creates a SignalProvider around a MessageCallback, either one drawn from the injected provider
 * on each zzb call or one passed directly to wrap.
 */
package ir.tapsell.plus;

public final class SignalProviderFactory implements Supplier2 {
    private final InstanceProvider provider;

    public SignalProviderFactory(InstanceProvider provider) {
        this.provider = provider;
    }

    @Override
    public final SignalProvider zzb() {
        MessageCallback someObject = (MessageCallback) this.provider.zzb();

        return new SignalProvider(someObject);
    }

    public static SignalProvider wrap(MessageCallback instance) {
        return new SignalProvider(instance);
    }
}
