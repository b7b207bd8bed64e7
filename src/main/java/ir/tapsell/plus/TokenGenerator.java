/*
 * Creates random tokens from one shared SecureRandom: 16 bytes encoded as URL-safe Base64, with no
 * padding or line breaks.
 */
package ir.tapsell.plus;

import android.util.Base64;

import java.security.SecureRandom;

public abstract class TokenGenerator {

    private static final SecureRandom random = new SecureRandom();

    public static String generateToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        // 128 bits at 6 bits per character gives 22 characters once padding is dropped.
        return Base64.encodeToString(bytes, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
