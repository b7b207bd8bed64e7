/*
 * Declares a binder interface with five getters: a double score, two int codes, a Uri and a
 * wrapped signal.
 */
package ir.tapsell.plus;

import android.net.Uri;
import android.os.IInterface;
import com.google.android.gms.dynamic.IObjectWrapper;

public interface GassClearcutInterface extends IInterface {
    double getScore();

    int getCode();

    int getSubCode();

    Uri getUri();

    IObjectWrapper getSignal();
}
