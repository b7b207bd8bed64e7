/*
 * Implements zzbd with an empty class body.
 */
package ir.tapsell.plus;

import com.google.android.gms.ads.internal.util.zzbd;

final class NoOpInternalCallback implements zzbd {
}
