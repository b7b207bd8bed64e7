package ir.tapsell.plus;

import com.google.android.gms.internal.ads.e4;
import com.google.android.gms.internal.ads.o5;

import java.io.IOException;
import java.security.GeneralSecurityException;

public abstract class KeysetHandleParser {

    /**
     * Parses a serialized proto and converts it through the serialization registry.
     *
     * @param data serialized proto.
     * @return the parsed result, or a fallback wrapper when no parser is registered.
     * @throws GeneralSecurityException if the proto cannot be parsed.
     */
    public static Primitive parseKeysetHandle(byte[] data) throws GeneralSecurityException {
        e4 protoKeyset = null;
        try {
            // An IOException here is rethrown as GeneralSecurityException, keeping the cause.
            protoKeyset = e4.P(data, o5.a());
        } catch (IOException e) {
            throw new GeneralSecurityException("Failed to parse proto", e);
        }
        SerializationRegistry registry = SerializationRegistry.getInstance();
        ProtoSerialization serialization = ProtoSerialization.create(protoKeyset);
        // Without a registered parser, the serialization is wrapped in FallbackKey instead of
        // failing.
        if (registry.hasParser(serialization)) {
            return registry.parse(serialization);
        }
        return new FallbackKey(serialization);
    }
}
