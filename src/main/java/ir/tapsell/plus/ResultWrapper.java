/*
 * A coroutine result holder whose getValue returns the completed value. The superclass always
 * receives true as its second flag.
 */
package ir.tapsell.plus;

class ResultWrapper extends BaseCoroutine implements DeferredResult {

    @Override
    public Object getValue() { return getCompletedValue(); }

    public ResultWrapper(CoroutineContext context, boolean active) {
        super(context, true, active);
    }
}
