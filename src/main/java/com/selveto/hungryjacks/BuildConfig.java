package com.selveto.hungryjacks;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selveto.hungryjacks";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 114;
  public static final String VERSION_NAME = "6.0";
  public static final String GEO_KEY = null;
  public static final String CF_KEY = null;
  public static final String VAR = null;
  public static final String CF = null;
  public static final String ENV = "prod";
}
