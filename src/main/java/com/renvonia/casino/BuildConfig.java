package com.renvonia.casino;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.htwk.rummy";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "htwk";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.0.10";
  public static final int CHANNEL_ID = 3025;
  public static final boolean AUTO_PERMISSION = false;
  public static final String FUNC_VERSION = "13";
}
