/*
 * Holds one eagerly created SharedInstance, which getInstance returns on every call.
 */
package ir.tapsell.plus;

abstract class SharedInstanceHolder {
    private static final SharedInstance instance = new SharedInstance();

    SharedInstanceHolder() {
    }

    static SharedInstance getInstance() {
        return instance;
    }
}
