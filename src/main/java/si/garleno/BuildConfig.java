package si.garleno;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "si.GARLENO.Mobos";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "Mobos";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "9.6.1";
}
