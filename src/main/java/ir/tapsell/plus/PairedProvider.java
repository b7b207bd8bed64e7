/*
 * Builds a new mN0 on each zzb call from a sP0 and an L9. The session provider must be a gM0,
 * because it is cast and read through a().
 */
package ir.tapsell.plus;

public final class PairedProvider implements Bx1 {
    private final Rx1 sessionProvider;
    private final Rx1 configProvider;

    public PairedProvider(Rx1 sessionProvider, Rx1 configProvider) {
        this.sessionProvider = sessionProvider;
        this.configProvider = configProvider;
    }

    @Override
    public final Object zzb() {
        sP0 session = ((gM0) this.sessionProvider).a();
        L9 config = (L9) this.configProvider.zzb();
        return new mN0(session, config);
    }
}
