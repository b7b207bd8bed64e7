/*
 * Singleton Callable that reports whether external storage is mounted: call returns Boolean true
 * only when the state string equals "mounted".
 */
package ir.tapsell.plus;

import android.os.Environment;

import java.util.concurrent.Callable;

public final class ExternalStorageCheck implements Callable {

    public static final ExternalStorageCheck INSTANCE = new ExternalStorageCheck();


    private ExternalStorageCheck() {
    }

    @Override
    public final Object call() {
        return "mounted".equals(Environment.getExternalStorageState());
    }

}
