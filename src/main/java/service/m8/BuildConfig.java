package service.m8;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.servicem8.skip";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 691;

  public static final String VERSION_NAME = "13.0.5";
}
