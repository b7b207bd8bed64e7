/*
 * Binder interface that receives results as bytes, int arrays, progress, error codes, a wrapped
 * object with a string, and completion.
 */
package ir.tapsell.plus;

import android.os.IInterface;
import com.google.android.gms.dynamic.IObjectWrapper;

public interface ResultCallback extends IInterface {
    void onBytesReceived(byte[] bytes);

    void onComplete();

    void onErrorCode(int code);

    void onIntArrayReceived(int[] values);

    void onProgress(int progress);

    void onObjectReceived(IObjectWrapper object, String value);
}
