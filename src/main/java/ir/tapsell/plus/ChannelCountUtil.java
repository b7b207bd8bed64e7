/*
 * Maps a channel count: an input of 7 gives 6, and every other value, including 0 or negative,
 * gives 3.
 */
package ir.tapsell.plus;

public final class ChannelCountUtil {
    public static final int mapChannelCount(int channels) {
        return channels == 7 ? 6 : 3;
    }
}
