/*
 * Supplies an f0 object through a single no-argument method.
 */
package ir.tapsell.plus;

import com.google.android.gms.internal.ads.f0;

interface ResponseSupplier {
    f0 getResponse();
}
