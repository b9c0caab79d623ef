/*
 * Compile-time constants holding the app's application ID, build type, debug flag, version code
 * and version name.
 */
package app.config;

public final class ImeBuildConfig {
  public static final String APPLICATION_ID = "com.wellelor.input_sogou";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 141;
  public static final String VERSION_NAME = "1.4.1";
}
