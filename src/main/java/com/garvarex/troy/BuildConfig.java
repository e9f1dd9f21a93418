package com.garvarex.troy;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garvarex.driver";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 16413;
  public static final String VERSION_NAME = "2533.100.16413";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean IS_HERMES_ENABLED = false;
  public static final String FLAVOR = "driver";
}
