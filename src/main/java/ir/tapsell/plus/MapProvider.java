/*
 * Builds a new mR0 on each zzb call from a le0 read through the first provider and a Map read from
 * the second, which must be an Fx1.
 */
package ir.tapsell.plus;

import java.util.Map;

public final class MapProvider implements Bx1 {
    private final Rx1 leProvider;
    private final Rx1 mapProvider;

    public MapProvider(Rx1 leProvider, Rx1 mapProvider) {
        this.leProvider = leProvider;
        this.mapProvider = mapProvider;
    }

    @Override
    public final mR0 zzb() {
        le0 lf = (le0) this.leProvider.zzb();
        Map zzb = ((Fx1) this.mapProvider).zzb();
        return new mR0(lf, zzb);
    }
}
