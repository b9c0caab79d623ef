/*
 * Checked exception for request failures with code 1002, shared with AuthException, offering the
 * usual message-and-cause constructor forms.
 */
package app.error;

public class RequestException extends CodedException {

	private static final long serialVersionUID = -1426533877490484964L;

	public RequestException() {
		super(1002);
	}

	public RequestException(String message, Throwable cause) {
		super(1002, message, cause);
	}

	public RequestException(String detailMessage) {
		super(1002, detailMessage);
	}

	public RequestException(Throwable throwable) {
		super(1002, throwable);
	}

}
