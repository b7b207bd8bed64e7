/*
 * Holds one SharedInstance, created when the class initializes, and returns that same object from
 * every getInstance call.
 */
package ir.tapsell.plus;

abstract class SingletonHolder2 {

    private static final SharedInstance INSTANCE = new SharedInstance();

    // Return the singleton instance
    static SharedInstance getInstance() {
        return INSTANCE;
    }
}
