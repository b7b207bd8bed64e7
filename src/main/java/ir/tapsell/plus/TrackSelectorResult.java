/*
 * Snapshot of one track selection: the renderers, their selections wrapped in lS, and an info
 * object. Equivalence compares renderer and selection index by index through FU.b and never looks
 * at info.
 */
package ir.tapsell.plus;

public final class TrackSelectorResult {
  public final lS selections;
  public final Object info;
  public final kH[] renderers;
  public final int rendererCount;

  public TrackSelectorResult(kH[] renderers, com.google.android.exoplayer2.trackselection.c[] selections, Object info) {
    this.renderers = renderers;
    this.selections = new lS(selections);
    this.info = info;
    this.rendererCount = renderers.length;
  }

  public boolean isEquivalentTo(TrackSelectorResult other) {
    // The counts in selections.a must match first. The loop then indexes renderers with the same
    // bound, so renderers needs at least that many entries.
    if (other != null && other.selections.a == this.selections.a) {
      for (int i = 0; i < this.selections.a; ++i) {
        if (!this.isEquivalentRenderer(other, i)) {
          return false;
        }
      }

      return true;
    } else {
      return false;
    }
  }

  public boolean isEquivalentRenderer(TrackSelectorResult other, int index) {
    if (other == null) {
      return false;
    } else {
      return FU.b(this.renderers[index], other.renderers[index]) && FU.b(this.selections.a(index), other.selections.a(index));
    }
  }

  public boolean isRendererEnabled(int index) {
    // A null renderer slot counts as disabled.
    return this.renderers[index] != null;
  }
}
