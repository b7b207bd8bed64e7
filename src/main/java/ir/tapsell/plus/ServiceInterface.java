/*
 * Interface type that adds nothing to Android's IInterface.
 */
package ir.tapsell.plus;

import android.os.IInterface;

public interface ServiceInterface extends IInterface {

}
