/*
 * Declares a single method that turns a CallbackResult into an Object.
 */
package ir.tapsell.plus;

interface Converter {
    Object convert(CallbackResult callbackResult);
}
