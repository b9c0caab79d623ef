/*
 * Unchecked exception that carries an integer code but no message or cause; the no-argument
 * constructor sets the code to 0.
 */
package app.error;

public class CodeRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 7906596804233893092L;
    public final int code;

    public CodeRuntimeException(int code) {
        this.code = code;
    }

    public CodeRuntimeException() {
        this.code = 0;
    }

    public int getCode() {
        return code;
    }
}
