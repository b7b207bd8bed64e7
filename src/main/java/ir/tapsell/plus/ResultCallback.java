package ir.tapsell.plus;

import android.os.IInterface;

/**
 * Binder callback interface; each method delivers one kind of result.
 */
public interface ResultCallback extends IInterface {
    void onBytesReceived(byte[] bytes);

    void onComplete();

    void onErrorCode(int code);

    void onIntArrayReceived(int[] values);

    void onProgress(int progress);

    void onObjectReceived(WrappedObject object, String value);
}
