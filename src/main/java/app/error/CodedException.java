/*
 * Checked base exception that pairs an integer code with the usual optional message and cause;
 * AuthException, LimitException and RequestException extend it and each supply their own fixed
 * code.
 */
package app.error;

public class CodedException extends Exception {

  private static final long serialVersionUID = 3731842424390998726L;
  /**
   * Set once by every constructor and exposed both directly and through getCode.
   */
  public final int code;

  public CodedException(int code) {
    this.code = code;
  }

  public CodedException(int code, String message) {
    super(message);
    this.code = code;
  }

  public CodedException(int code, Throwable cause) {
    super(cause);
    this.code = code;
  }

  public CodedException(int code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
