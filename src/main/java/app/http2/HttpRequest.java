/*
 * Read-only request message that adds the request URI to headers and body.
 */
package app.http2;

public interface HttpRequest extends HttpMessage {
	String getUri();
}
