package pl.mimedex.ibokmobile;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.mimedex.ibokmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ibokmobile";
  public static final int VERSION_CODE = 49;
  public static final String VERSION_NAME = "1.3.0";
}
