/*
 * Exposes a lazily created singleton that supplies a string identifier, resolving it afresh from
 * the shared identifier source on every call.
 */
package ir.tapsell.plus;

public final class AdvertisingIdProvider implements AdIdSupplier {

    /**
     * The holder class is initialized only on the first getInstance call, so the single instance
     * is created once even under concurrent first calls.
     */
    private abstract static class InstanceHolder {
        private static final AdvertisingIdProvider INSTANCE = new AdvertisingIdProvider();
    }

    public static AdvertisingIdProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static String getAdvertisingId() {
        return (String) IdentifierResolver.resolve(IdentifierSource.getInstance());
    }

    @Override // ir.tapsell.plus.AdIdSupplier
    public String get() {
        return getAdvertisingId();
    }
}
