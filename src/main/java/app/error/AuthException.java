/*
 * Checked exception for authentication failures; every constructor fixes the code at 1002, the
 * same code RequestException uses, and forwards any message and cause.
 */
package app.error;

public class AuthException extends CodedException {
	
	private static final long serialVersionUID = -9016496369828887591L;
	
	public AuthException() {
		super(1002);
	}
	
	public AuthException(String detailMessage) {
		super(1002, detailMessage);
	}
	
	public AuthException(Throwable throwable) {
		super(1002, throwable);
	}
	
	public AuthException(String detailMessage, Throwable throwable) {
		super(1002, detailMessage, throwable);
	}

}
