/*
 * Lazily builds one shared AppHelper under a synchronized getter, using the application context if
 * non-null, else the given one. Later calls ignore their context.
 */
package ir.tapsell.plus;

import android.content.Context;

public class SingletonHolder4 {
  private static final SingletonHolder4 instance = new SingletonHolder4();

  private AppHelper helper = null;

  public static AppHelper getHelper(Context context) {
    return instance.getOrCreate(context);
  }

  public final synchronized AppHelper getOrCreate(Context context) {
    if (helper == null) {
      Context appContext = (context.getApplicationContext() == null) ? context : context.getApplicationContext();
      helper = new AppHelper(appContext);
    }
    return helper;
  }
}
