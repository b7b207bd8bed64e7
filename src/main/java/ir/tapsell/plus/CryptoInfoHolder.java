/*
 * Holds sample-encryption parameters and mirrors them into a platform MediaCodec.CryptoInfo when
 * the API level allows. setCryptoParams stores all eight values in the public fields and, from API
 * 16, copies them into the platform object. From API 24 it also sets the encrypted/clear block
 * pattern through the nested helper. Below API 16 only the fields are kept, and getCryptoInfo
 * returns null.
 */
package ir.tapsell.plus;

import android.media.MediaCodec;
import com.google.android.exoplayer2.util.Util;

public final class CryptoInfoHolder {
   private final MediaCodec.CryptoInfo cryptoInfo;
   private final CryptoInfoHolder.PatternHelper patternHelper;
   public int numSubSamples;
   public int[] numBytesOfClearData;
   public int[] numBytesOfEncryptedData;
   public byte[] key;
   public byte[] iv;
   public int mode;
   public int patternEncryptedBlocks;
   public int patternClearBlocks;

   public CryptoInfoHolder() {
      // The platform object is created only from API 16, and the pattern helper only from API 24,
      // where CryptoInfo.Pattern becomes available.
      this.cryptoInfo = Util.SDK_INT >= 16 ? this.createCryptoInfo() : null;
      this.patternHelper = Util.SDK_INT >= 24 ? new CryptoInfoHolder.PatternHelper(this.cryptoInfo) : null;
   }

   private android.media.MediaCodec.CryptoInfo createCryptoInfo() {
      return new android.media.MediaCodec.CryptoInfo();
   }

   private void applyToCryptoInfo() {
      android.media.MediaCodec.CryptoInfo info = this.cryptoInfo;
      info.numSubSamples = this.numSubSamples;
      info.numBytesOfClearData = this.numBytesOfClearData;
      info.numBytesOfEncryptedData = this.numBytesOfEncryptedData;
      info.key = this.key;
      info.iv = this.iv;
      info.mode = this.mode;
      // This is the same API 24 check that guards creating patternHelper, so the helper is
      // non-null here.
      if (Util.SDK_INT >= 24) {
         this.patternHelper.applyPattern(this.patternEncryptedBlocks, this.patternClearBlocks);
      }

   }

   public android.media.MediaCodec.CryptoInfo getCryptoInfo() {
      return this.cryptoInfo;
   }

   /**
    * Arrays, key and iv are stored by reference and not copied, so later changes the caller makes
    * to them show through in both the fields and the platform object.
    */
   public void setCryptoParams(
           int numSubSamples,
           int[] numBytesOfClearData,
           int[] numBytesOfEncryptedData,
           byte[] key,
           byte[] iv,
           int mode,
           int patternEncryptedBlocks,
           int patternClearBlocks
   ) {
      this.numSubSamples = numSubSamples;
      this.numBytesOfClearData = numBytesOfClearData;
      this.numBytesOfEncryptedData = numBytesOfEncryptedData;
      this.key = key;
      this.iv = iv;
      this.mode = mode;
      this.patternEncryptedBlocks = patternEncryptedBlocks;
      this.patternClearBlocks = patternClearBlocks;
      if (Util.SDK_INT >= 16) {
         this.applyToCryptoInfo();
      }

   }

   /**
    * Keeps one reusable Pattern tied to the holder's CryptoInfo and updates it in place on each
    * call instead of allocating a new one.
    */
   private static final class PatternHelper {
      private final android.media.MediaCodec.CryptoInfo cryptoInfo;
      private final android.media.MediaCodec.CryptoInfo.Pattern pattern;

      private void applyPattern(int encryptedBlocks, int clearBlocks) {
         this.pattern.set(encryptedBlocks, clearBlocks);
         this.cryptoInfo.setPattern(this.pattern);
      }

      private PatternHelper(android.media.MediaCodec.CryptoInfo cryptoInfo) {
         this.cryptoInfo = cryptoInfo;
         this.pattern = CryptoInfoFactory.newPattern(0, 0);
      }
   }
}
