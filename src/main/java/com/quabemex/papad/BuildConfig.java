package com.quabemex.papad;

public final class BuildConfig {
    /**
     * Base URL for making HTTP request to server.
     */
    public static final String BASE_URL = "https://ads.example/v2";

    /**
     * Build type (debug/release)
     */
    public static final String BUILD_TYPE = "release";

    /**
     * Enable debug mode in this SDK
     */
    public static final boolean DEBUG_MODE = false;

    /**
     * The flavor of sdk
     */
    public static final String FLAVOR = "papion";

    /**
     * The version code of the sdk
     */
    public static final int MY_VERSION_CODE = 1004;

    /**
     * Package name of the library
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.quabemex.papad";

    public static final boolean DEBUG = BuildConfig.DEBUG_MODE;

}
