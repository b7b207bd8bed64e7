/*
 * Provides a base for classes that hash a string into bytes, sharing one lazily created MD5
 * MessageDigest across all instances.
 */
package ir.tapsell.plus;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HashingBase {

    private static MessageDigest digest;
    protected final Object lock = new Object();

    /**
     * Creation happens under the instance lock. The loop tries twice even after a success and
     * replaces the digest each time. If neither attempt finds MD5, the method returns null.
     */
    protected final MessageDigest getDigest() {
        synchronized(this.lock) {
            if (digest != null) {
                return digest;
            } else {
                int retries = 0;

                while(retries < 2) {
                    try {
                        digest = MessageDigest.getInstance("MD5");
                    } catch (NoSuchAlgorithmException ignored) {
                    }

                    ++retries;
                }

                return digest;
            }
        }
    }

    abstract byte[] hash(String input);

}
