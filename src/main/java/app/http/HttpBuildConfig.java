/*
 * Compile-time constants holding the HTTP library's package name, build type, debug flag, version
 * code and version name.
 */
package app.http;

public final class HttpBuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.evrovan.http";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
