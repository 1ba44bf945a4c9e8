package com.obvinor.obvinor_sdk;

public final class BuildConfig {
  @Deprecated
  public static final String APPLICATION_ID = "com.obvinor.obvinor_sdk";
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obvinor.obvinor_sdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "5.7.2";
  public static final String BUILD_VERSION = "5.7.2_05d6c314c";
  public static final Boolean FEATURE_PHONE_REGISTRATION_ENABLED = true;
}
