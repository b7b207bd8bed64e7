/*
 * Keeps one global registry of key managers and primitive wrappers as an immutable snapshot held
 * in an AtomicReference. Lookups read the current snapshot without locking. Each registration
 * builds a new snapshot on top of the current one and swaps it in.
 */
package ir.tapsell.plus;

import java.security.GeneralSecurityException;
import java.util.concurrent.atomic.AtomicReference;

public final class PrimitiveRegistry {
    private static final PrimitiveRegistry globalInstance = new PrimitiveRegistry();
    private final AtomicReference registry = new AtomicReference(new RegistrySnapshot(new RegistrySnapshotBuilder(null), null));


    PrimitiveRegistry() {
    }

    public static PrimitiveRegistry getInstance() {
        return globalInstance;
    }

    public final Class getKeyManager(Class cls) throws GeneralSecurityException {
        return ((RegistrySnapshot) this.registry.get()).getInputPrimitiveClass(cls);
    }

    public final Object getPrimitive(KeyObject key, Class cls) throws GeneralSecurityException {
        return ((RegistrySnapshot) this.registry.get()).getPrimitive(key, cls);
    }

    public final Object getWrappedPrimitive(PrimitiveCollection primitives, Class cls) throws GeneralSecurityException {
        return ((RegistrySnapshot) this.registry.get()).wrap(primitives, cls);
    }

    // Registration replaces the current snapshot with a new one built on top of it.
    public final synchronized void registerKeyManager(PrimitiveFactory factory) throws GeneralSecurityException {
        // The method is synchronized, so two concurrent registrations cannot both build from the
        // same old snapshot and lose one of the changes.
        RegistrySnapshotBuilder builder = new RegistrySnapshotBuilder((RegistrySnapshot) this.registry.get(), null);
        builder.registerConstructor(factory);
        this.registry.set(new RegistrySnapshot(builder, null));
    }

    public final synchronized void registerPrimitiveWrapper(PrimitiveWrapping wrapper) throws GeneralSecurityException {
        // Works the same way as registerKeyManager, but adds a wrapper instead of a factory.
        RegistrySnapshotBuilder builder = new RegistrySnapshotBuilder((RegistrySnapshot) this.registry.get(), null);
        builder.registerWrapper(wrapper);
        this.registry.set(new RegistrySnapshot(builder, null));
    }
}
