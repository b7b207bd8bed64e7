/*
 * Describes the Tink ChaCha20Poly1305 key type to a KeyTypeHandler base: it gives the type URL and
 * version, marks the key material as symmetric, parses serialized keys, rejects invalid ones, and
 * hands out a key factory tied to this manager.
 */
package ir.tapsell.plus;

import com.google.android.gms.internal.ads.M3;
import com.google.android.gms.internal.ads.P3;
import com.google.android.gms.internal.ads.b5;
import com.google.android.gms.internal.ads.o5;

import java.security.GeneralSecurityException;

public final class ChaCha20Poly1305KeyManager extends KeyTypeHandler {
    ChaCha20Poly1305KeyManager() {
        super(M3.class, new ChaChaPrimitiveFactory(AeadPrimitive.class));
    }

    @Override
    public final KeyFactoryBase keyFactory() {
        return new KeyTemplateManager(this, P3.class);
    }

    @Override
    public final KeyMaterialKind keyMaterialType() {
        return KeyMaterialKind.SYMMETRIC;
    }

    @Override
    public final ProtoMessage parseKey(b5 serializedKey) {
        return M3.P(serializedKey, o5.a());
    }

    @Override
    public final String getKeyType() {
        return "type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key";
    }

    @Override
    public final void validateKey(ProtoMessage message) throws GeneralSecurityException {
        M3 m3 = (M3) message;
        KeyValidation.validateVersion(m3.M(), 0);
        // Any key for which Q().n() is not 32 is rejected with a GeneralSecurityException, after
        // the version check has passed.
        if (m3.Q().n() != 32) {
            throw new GeneralSecurityException("invalid ChaCha20Poly1305Key: incorrect key length");
        }
    }

    @Override
    public final int getVersion() {
        return 1;
    }
}
