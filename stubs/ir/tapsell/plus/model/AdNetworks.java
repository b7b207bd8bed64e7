package ir.tapsell.plus.model;

/**
 * Stand-in for the Tapsell Plus SDK's list of ad networks, which no registry serves. The
 * stand-in reaches none, so it names only Tapsell's own.
 */
public enum AdNetworks {
    TAPSELL
}
