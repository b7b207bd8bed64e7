package ir.tapsell.plus;

import com.google.android.exoplayer2.j;

/**
 * Each command is forwarded straight to the player and always returns true. No command is ever
 * refused here.
 */
public class DefaultPlayerCommands implements PlayerCommands {
    @Override
    public boolean setRepeatMode(j player, int repeatMode) {
        player.A(repeatMode);
        return true;
    }

    @Override
    public boolean seekTo(j player, int windowIndex, long positionMs) {
        player.e(windowIndex, positionMs);
        return true;
    }

    @Override
    public boolean setPlayWhenReady(j player, boolean playWhenReady) {
        player.g(playWhenReady);
        return true;
    }

    @Override
    public boolean setShuffleModeEnabled(j player, boolean shuffleModeEnabled) {
        player.r(shuffleModeEnabled);
        return true;
    }
}
