package ir.tapsell.plus;

import android.app.Application;

/**
 * The application base class that MyApplication extends.
 */
public class BaseApplication extends Application {
}
