package com.zendevia.channelconn;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.zendevia.channelconn";
  public static final String BUILD_TYPE = "release";
}
