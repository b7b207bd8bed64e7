/*
 * Relays audio sink callbacks to the renderer: errors are logged and dispatched as events, and
 * underruns trigger the renderer's wakeup listener.
 */
package ir.tapsell.plus;

final class AudioSinkListener implements AudioSinkCallback {

  final CodecAudioRenderer renderer;

  AudioSinkListener(CodecAudioRenderer renderer, RendererAccess access) {
    this.renderer = renderer;
  }

  @Override
  public final void onAudioSinkError(Exception error) {
  Logs.error("MediaCodecAudioRenderer", "Audio sink error", error);
    CodecAudioRenderer.getEventDispatcher(this.renderer).audioSinkError(error);
  }

  @Override
  public final void onAudioSinkUnderrun() {
    // Underruns are dropped silently when no wakeup listener is registered.
    if (CodecAudioRenderer.getWakeupListener(this.renderer) != null) {

      CodecAudioRenderer.getWakeupListener(this.renderer).onWakeup();
    }
  }
}
