/*
 * Copies carrier and network facts into an Android Bundle. Carrier, count, generation and phone
 * type go at the top level. The active network state and metered flag go into a nested "device"
 * then "network" bundle.
 */
package ir.tapsell.plus;

import android.os.Bundle;
import android.text.TextUtils;

public final class CarrierInfoBundler implements TokenWriter {
    public final boolean metered;
    public final String carrier;
    public final int count;
    public final int generation;
    public final int activeNetworkState;
    public final int phoneType;

    public CarrierInfoBundler(String carrier, int count, int generation, int phoneType, boolean metered, int activeNetworkState) {
        this.carrier = carrier;
        this.count = count;
        this.generation = generation;
        this.phoneType = phoneType;
        this.metered = metered;
        this.activeNetworkState = activeNetworkState;
    }

    @Override
    public final void write(Object obj) {
        Bundle bundle = (Bundle) obj;
        // The carrier is written only when it is neither null nor empty, so an empty name leaves
        // no "carrier" key.
        BundleUtils.putStringIfTrue(bundle, "carrier", this.carrier, !TextUtils.isEmpty(this.carrier));
        // A count of -2 is skipped: count 3 writes "cnt"=3, while -2 writes nothing.
        BundleUtils.putIntIfTrue(bundle, "cnt", this.count, this.count != -2);
        bundle.putInt("gnt", this.generation);
        bundle.putInt("pt", this.phoneType);
        // Each nested bundle is put back under its key after getOrCreateBundle, so a newly created
        // bundle ends up attached to its parent.
        Bundle b = BundleUtils.getOrCreateBundle(bundle, "device");
        bundle.putBundle("device", b);
        Bundle b2 = BundleUtils.getOrCreateBundle(b, "network");
        b.putBundle("network", b2);
        b2.putInt("active_network_state", this.activeNetworkState);
        b2.putBoolean("active_network_metered", this.metered);
    }
}
