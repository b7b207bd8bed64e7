/*
 * Describes a key manager by its key template and the class of primitive it produces. Subclasses
 * turn a serialized key into that primitive, and create returns the legacy implementation built
 * from a registry.
 */
package ir.tapsell.plus;

import java.security.GeneralSecurityException;

public abstract class KeyManagerEntry {
    private final KeyTemplate keyFormat;
    private final Class primitiveClass;

    KeyManagerEntry(KeyTemplate keyFormat, Class cls, KeyManagerOptions keyManagerOptions) {
        this.keyFormat = keyFormat;
        this.primitiveClass = cls;
    }

    public static KeyManagerEntry create(KeyManagerRegistry registry, KeyTemplate keyFormat, Class cls) {
        return new LegacyKeyTypeManager(keyFormat, cls, registry);
    }

    /**
     * Implementations report unusable keys through GeneralSecurityException.
     */
    public abstract Primitive createPrimitive(SerializedKey serializedKey) throws GeneralSecurityException;

    public final KeyTemplate getKeyFormat() {
        return this.keyFormat;
    }

    public final Class getPrimitiveClass() {
        return this.primitiveClass;
    }
}
