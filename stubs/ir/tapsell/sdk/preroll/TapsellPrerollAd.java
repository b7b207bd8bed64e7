package ir.tapsell.sdk.preroll;

/**
 * Stand-in for the Tapsell SDK's preroll ad (ir.tapsell.sdk.preroll), which no registry serves.
 * The code only holds it and its builder in fields.
 */
public class TapsellPrerollAd {

    public static class Builder {
    }
}
