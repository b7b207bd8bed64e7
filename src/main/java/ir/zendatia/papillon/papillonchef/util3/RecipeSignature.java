/*
 * Gives Glide a single shared signature that writes nothing into the disk cache digest, so every
 * load tagged with it compares equal by identity and adds nothing to the cached key.
 */
package ir.zendatia.papillon.papillonchef.util3;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public final class RecipeSignature implements Key {
    private static final RecipeSignature INSTANCE = new RecipeSignature();

    @NonNull
    public static RecipeSignature obtain() {
        return INSTANCE;
    }

    private RecipeSignature() {
        // Do nothing.
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "RecipeSignature";
    }
}
