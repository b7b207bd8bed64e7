/*
 * Declares an Android binder interface with one callback that receives a message string.
 */
package ir.tapsell.plus;

import android.os.IInterface;

public interface MessageCallback extends IInterface {
    public abstract void notifyMessage(String message);
}
