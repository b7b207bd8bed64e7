/*
 * Declares an Android IInterface callback that receives a token string and a finish signal.
 */
package ir.tapsell.plus;

import android.os.IInterface;

public interface SessionCallback extends IInterface {
    void onTokenReceived(String token);

    void onFinished();
}
