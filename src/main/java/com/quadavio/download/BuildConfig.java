package com.quadavio.download;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.quadavio.download";
  public static final String BUILD_TYPE = "cn";
  public static final String regionCode = BUILD_TYPE;
  public static final String OLAPAppId = "YOUR_OLAP_APP_ID";
  public static final int VERSION_CODE = 247;
  public static final String VERSION_NAME = "2.4.7";
}
