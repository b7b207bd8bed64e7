/*
 * Turns the offload level that AudioManager reports for a format and attribute pair into an
 * OffloadSupport value, returning UNSUPPORTED when the platform reports none and a built value
 * otherwise.
 */
package ir.tapsell.plus;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;

import androidx.annotation.DoNotInline;

/** Evaluates playback offload support reported by {@link AudioManager}. */
/* package */ abstract class AudioOffloadSupport {

  @DoNotInline
  public static OffloadSupport getSupport(
      AudioFormat format, AudioAttributes audioAttributes, boolean isGaplessSupported) {
    int playbackOffloadSupport = AudioManager.getPlaybackOffloadSupport(format, audioAttributes);
    if (playbackOffloadSupport == AudioManager.PLAYBACK_OFFLOAD_NOT_SUPPORTED) {
      return OffloadSupport.UNSUPPORTED;
    }

    OffloadSupportBuilder builder = new OffloadSupportBuilder();
    // Offload counts as supported only above SDK 32 and only when the platform reports gapless
    // offload, while format support is set true for any level other than not-supported.
    boolean isOffloadSupported =
        Util2.SDK_INT > 32
            && playbackOffloadSupport == AudioManager.PLAYBACK_OFFLOAD_GAPLESS_SUPPORTED;
    builder.setFormatSupported(true);
    builder.setOffloadSupported(isOffloadSupported);
    // Gapless support comes from the caller, not from the platform answer.
    builder.setGaplessSupported(isGaplessSupported);
    return builder.build();
  }
}
