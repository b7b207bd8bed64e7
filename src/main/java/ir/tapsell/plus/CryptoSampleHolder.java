package ir.tapsell.plus;

import android.media.MediaCodec;

final class CryptoSampleHolder {
    /**
     * Created once per holder and reused; set() never replaces this CryptoInfo.
     */
    public final MediaCodec.CryptoInfo cryptoInfo;
    public int cryptoFlag;
    public int size;
    public int offset;
    public int flags;
    public long timeUs;

    public CryptoSampleHolder() {
        this.cryptoInfo = new MediaCodec.CryptoInfo();
    }

    // The offset argument is ignored; the offset is always reset to 0.
    public final void set(int size, int offset, int flags, long timeUs, int cryptoFlag) {
        this.size = size;
        this.offset = 0;
        this.flags = flags;
        this.timeUs = timeUs;
        this.cryptoFlag = cryptoFlag;
    }
}
