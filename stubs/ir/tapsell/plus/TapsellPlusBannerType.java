package ir.tapsell.plus;

/**
 * Stand-in for the Tapsell Plus SDK's banner sizes, which no registry serves; width and height in
 * dp, as the names say.
 */
public enum TapsellPlusBannerType {
    BANNER_320x50(320, 50),
    BANNER_320x90(320, 90),
    BANNER_320x100(320, 100),
    BANNER_250x250(250, 250),
    BANNER_300x250(300, 250),
    BANNER_468x60(468, 60),
    BANNER_728x90(728, 90),
    BANNER_160x600(160, 600);

    final int width;
    final int height;

    TapsellPlusBannerType(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
