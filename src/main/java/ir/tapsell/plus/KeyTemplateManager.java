/*
 * Handles ChaCha20-Poly1305 key formats for the key manager it stores. createKey builds a new key
 * from 32 random bytes. parseKey reads serialized format bytes with a static call on another
 * class.
 */
package ir.tapsell.plus;

final class KeyTemplateManager extends KeyFormatHandler {
    final ChaCha20Poly1305KeyManager keyManager;

    KeyTemplateManager(ChaCha20Poly1305KeyManager chaCha20Poly1305KeyManager, Class cls) {
        super(cls);
        this.keyManager = chaCha20Poly1305KeyManager;
    }

    @Override
    public final ProtoMessage createKey(ProtoMessage message) {
        // The incoming format is cast, but its contents are not read when building the key.
        com.google.android.gms.internal.ads.P3 keyFormat = (com.google.android.gms.internal.ads.P3) message;
        com.google.android.gms.internal.ads.L3 builder = com.google.android.gms.internal.ads.M3.N();
        builder.r(0);
        // 32 random bytes of key material
        byte[] keyBytes = RandomBytes.generate(32);
        builder.q(com.google.android.gms.internal.ads.b5.J(keyBytes, 0, keyBytes.length));
        return (com.google.android.gms.internal.ads.M3) builder.m();
    }

    @Override
    public final ProtoMessage parseKey(com.google.android.gms.internal.ads.b5 bytes) {
        return com.google.android.gms.internal.ads.P3.O(bytes, com.google.android.gms.internal.ads.o5.a());
    }

    @Override
    public final void validateKey(ProtoMessage message) {
        com.google.android.gms.internal.ads.P3 keyFormat = (com.google.android.gms.internal.ads.P3) message;
    }
}
