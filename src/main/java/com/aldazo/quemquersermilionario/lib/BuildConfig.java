package com.aldazo.quemquersermilionario.lib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.aldazo.qqm.pl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pl";
  public static final int VERSION_CODE = 102;
  public static final String VERSION_NAME = "4.9.2";
}
