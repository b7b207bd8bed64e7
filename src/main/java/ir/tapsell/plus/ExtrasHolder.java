/*
 * Interface for objects that expose a name and a byte array of extras.
 */
package ir.tapsell.plus;

public interface ExtrasHolder {
    byte[] getExtras();

    String getName();
}
