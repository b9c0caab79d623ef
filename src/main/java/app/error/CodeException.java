/*
 * Checked exception that carries only an integer code, readable from the public field or getCode,
 * with no message or cause.
 */
package app.error;

public class CodeException extends Exception {

  private static final long serialVersionUID = 7330519489840500997L;
  public final int code;

  public CodeException(int code) {
    this.code = code;
  }

  public int getCode() {
    return code;
  }
}
