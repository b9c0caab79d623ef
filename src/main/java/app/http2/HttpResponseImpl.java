/*
 * Mutable response adding a status code and reason phrase to inherited header and body storage;
 * unset, these read 0 and null.
 */
package app.http2;

public class HttpResponseImpl extends BaseHttpMessage implements MutableHttpResponse {

	public short statusCode;
	public String reasonPhrase;

	public short getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(short statusCode) {
		this.statusCode = statusCode;
	}
	
	public void setReasonPhrase(String reasonPhrase) {
		this.reasonPhrase = reasonPhrase;
	}
	
	public String getReasonPhrase() {
		return reasonPhrase;
	}

}
