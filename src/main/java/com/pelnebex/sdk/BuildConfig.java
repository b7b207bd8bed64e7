package com.pelnebex.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG_MODE = BuildConfig.DEBUG || false;
  public static final String BASE_URL = "https://api.adnetwork.example/v1/app";
  public static final String FLAVOR = "adnet";
  public static final String LIBRARY_PACKAGE_NAME = "com.pelnebex.sdk";
  public static final int MY_VERSION_CODE = 1003;
}
