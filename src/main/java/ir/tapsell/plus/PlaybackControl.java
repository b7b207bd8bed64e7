/*
 * Interface pairing a state-clearing operation with a release operation.
 */
package ir.tapsell.plus;

public interface PlaybackControl {
    void clearState();

    void release();
}
