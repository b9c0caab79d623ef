/*
 * Request view that also lets callers replace the request URI.
 */
package app.http2;

public interface MutableHttpRequest extends MutableHttpMessage, HttpRequest {
	void setUri(String uri);
}
