/*
 * Mutable per-sample holder pairing one MediaCodec.CryptoInfo, created once in the constructor and
 * kept for the object's life, with a sample's size, offset, flags, timestamp and crypto flag. set
 * overwrites all five scalar fields together, so one instance can be reused sample after sample.
 */
package ir.tapsell.plus;

import android.media.MediaCodec;

final class CryptoSampleHolder {
    public final MediaCodec.CryptoInfo cryptoInfo;
    public int cryptoFlag;
    public int size;
    public int offset;
    public int flags;
    public long timeUs;

    public CryptoSampleHolder() {
        this.cryptoInfo = new MediaCodec.CryptoInfo();
    }

    // Stores the given sample size, offset, flags, timestamp and crypto flag.
    public final void set(int size, int offset, int flags, long timeUs, int cryptoFlag) {
        this.size = size;
        this.offset = offset;
        this.flags = flags;
        this.timeUs = timeUs;
        this.cryptoFlag = cryptoFlag;
    }
}
