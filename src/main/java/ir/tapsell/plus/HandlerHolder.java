/*
 * Pairs a Handler with the HandlerListener it serves; both fields are fixed at construction.
 */
package ir.tapsell.plus;

import android.os.Handler;

final class HandlerHolder {
  public final Handler handler;
  public final HandlerListener target;

  public HandlerHolder(Handler handler, HandlerListener target) {
    this.handler = handler;
    this.target = target;
  }
}
