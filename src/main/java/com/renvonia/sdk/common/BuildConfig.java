package com.renvonia.sdk.common;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.renvonia.sdk.common";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "htwk";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String FCM_SENDER_ID = "YOUR_FCM_SENDER_ID";
  public static final String APPSFLYER_KEY = "YOUR_APPSFLYER_KEY";
}
