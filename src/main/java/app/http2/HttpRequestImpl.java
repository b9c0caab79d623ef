/*
 * Mutable request whose URI defaults to "*"; setUri throws IllegalArgumentException on null
 * instead of storing it.
 */
package app.http2;

public class HttpRequestImpl extends BaseHttpMessage implements MutableHttpRequest {
	public String uri = "*";
	
	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		if (uri == null) {
			throw new IllegalArgumentException("http resource descriptor must not be null");
		}
		this.uri = uri;
	}
}
