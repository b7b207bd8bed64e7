package ir.tapsell.plus;

import com.google.android.gms.internal.ads.L;
import com.google.android.gms.internal.ads.f0;

final class ConstantFeatureSource implements ResponseSupplier {
    private static final f0 FEATURE;

    static {
        // Built once when the class loads, and every call returns this shared instance.
        L builder = f0.m0();
        builder.v0("E");
        FEATURE = (f0) builder.m();
    }

    ConstantFeatureSource() {
    }

    @Override
    public final f0 getResponse() {
        return FEATURE;
    }
}
