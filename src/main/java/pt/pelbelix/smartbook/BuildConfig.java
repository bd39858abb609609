package pt.pelbelix.smartbook;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pt.pelbelix.smartbook";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "escolaApp_New";
  public static final int VERSION_CODE = 2273;
  public static final String VERSION_NAME = "2.7.1";
}
