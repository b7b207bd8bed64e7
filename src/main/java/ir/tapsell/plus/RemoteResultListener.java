/*
 * Binder interface for a callback that receives a RemoteResult.
 */
package ir.tapsell.plus;

import android.os.IInterface;

public interface RemoteResultListener extends IInterface {
    void onResult(RemoteResult result);
}
