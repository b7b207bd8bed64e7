/*
 * Contract with onEvent for a completed Task and a clear() method.
 */
package ir.tapsell.plus;

import com.google.android.gms.tasks.Task;

interface ResultListener {

  void clear();

  void onEvent(Task result);
}
