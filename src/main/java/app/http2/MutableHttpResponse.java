/*
 * Response view that also lets callers set status and reason phrase.
 */
package app.http2;

public interface MutableHttpResponse extends MutableHttpMessage, HttpResponse {

	void setStatusCode(short statusCode);
	
	void setReasonPhrase(String reasonPhrase);
}
