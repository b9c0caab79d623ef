/*
 * Unchecked wrapper that lets an UnsupportedEncodingException travel without being declared; the
 * constructor rejects null with IllegalArgumentException, so encodingError is never null.
 */
package app.error;

import java.io.UnsupportedEncodingException;

public class EncodingException extends RuntimeException {
	public final UnsupportedEncodingException encodingError;
	
	public EncodingException(UnsupportedEncodingException encodingError) {
		if (encodingError == null) throw new IllegalArgumentException();
		this.encodingError = encodingError;
	}

	public UnsupportedEncodingException getEncodingError() {
		return encodingError;
	}
}
