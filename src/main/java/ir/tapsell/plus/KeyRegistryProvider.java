/*
 * Singleton factory that returns a SerializationRegistryBuilder with one parser registered, which
 * binds ParsedKey and ProtoKeyRecord through KeyParseFunction.INSTANCE.
 */
package ir.tapsell.plus;

import java.security.GeneralSecurityException;

public final class KeyRegistryProvider implements KeyRegistryFactory {
    public static final KeyRegistryProvider INSTANCE = new KeyRegistryProvider();

    @Override
    public final Object createRegistry() throws GeneralSecurityException {
        SerializationRegistryBuilder builder = new SerializationRegistryBuilder();
        builder.registerKeyParser(new KeyParserBinding(ParsedKey.class, ProtoKeyRecord.class, KeyParseFunction.INSTANCE));
        // Returns the builder itself, not a registry built from it.
        return builder;
    }

    private KeyRegistryProvider() {
    }
}
