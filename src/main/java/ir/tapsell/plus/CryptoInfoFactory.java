package ir.tapsell.plus;

import android.media.MediaCodec;

/**
 * Utility class to create {@link MediaCodec.CryptoInfo.Pattern} instances.
 */
public abstract class CryptoInfoFactory {
    /** Creates a new {@link MediaCodec.CryptoInfo.Pattern} */
    public static MediaCodec.CryptoInfo.Pattern newPattern(int blocksToEncrypt, int blocksToSkip) {
            // Both counts go straight to the platform Pattern; no range check happens here.
            return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
    }
}
