/*
 * Returns a new one-element array holding 1 on each call.
 */
package ir.tapsell.plus;

public abstract class SingletonArrayProvider {

    public static int[] createDefaultArray() {
        return new int[]{1};
    }
}
