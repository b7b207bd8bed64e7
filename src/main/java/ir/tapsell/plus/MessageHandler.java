/*
 * Defines a looper-bound message handler that obtains messages by code with int or object
 * payloads, and checks, delays and removes messages by code.
 */
package ir.tapsell.plus;

import android.os.Looper;
import android.os.Message;

public interface MessageHandler {

    Message obtainMessage(int i, int i2, int i3);

    Message obtainMessageWithData(int i, int i2, int i3, Object obj);

    Message obtainMessageWithObject(int i, Object obj);

    boolean hasMessages(int i);

    Looper getLooper();

    boolean sendEmptyMessageDelayed(int i, long j);

    void removeMessages(int i);
}
