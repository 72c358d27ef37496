package com.fendato.whoreact;

/**
 * Automatically generated file. Do not modify!
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fendato.whoreact";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 285;
  public static final String VERSION_NAME = "3.2.5";
  public static final String BASE_URL = "http://backend.example/RestAPI/v1/index.php/";
}
