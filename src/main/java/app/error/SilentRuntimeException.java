/*
 * Unchecked exception with no message, cause or fields; only the implicit default constructor
 * exists.
 */
package app.error;

public class SilentRuntimeException extends RuntimeException {

	private static final long serialVersionUID = -785314021592982715L;

}
