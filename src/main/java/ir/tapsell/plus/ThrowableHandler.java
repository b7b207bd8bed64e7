/*
 * A list node acting as a HandlerFunction whose subclasses must handle a Throwable in onFailure.
 */
package ir.tapsell.plus;

public abstract class ThrowableHandler extends ListNode implements HandlerFunction {

	public abstract void onFailure(Throwable throwable);
}
