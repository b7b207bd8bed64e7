/*
 * Callback that receives a single result object of an external ads type.
 */
package ir.tapsell.plus;

public interface CallbackListener {
	void onResult(com.google.android.gms.internal.ads.c1 result);
}
