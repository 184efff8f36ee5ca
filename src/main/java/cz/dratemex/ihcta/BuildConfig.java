package cz.dratemex.ihcta;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cz.dratemex.ihcta";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 38;
  public static final String VERSION_NAME = "1.79";
}
