package app.update;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.wellelor.parameter";
  public static final String BUILD_TYPE = "release";
}
