/*
 * Binder interface with one callback that receives RemoteData objects.
 */
package ir.tapsell.plus;

import android.os.IInterface;

public interface RemoteDataListener extends IInterface {
    void onDataReceived(RemoteData data);
}
