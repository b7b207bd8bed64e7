/*
 * Single-method callback that receives a CallbackResult.
 */
package ir.tapsell.plus;

interface ResultCallback2 {
    void onResult(CallbackResult callbackResult);
}
