package app.http2;

/**
 * A response message that adds the status code and reason phrase.
 */
public interface HttpResponse extends HttpMessage {

	/**
	 * Gets the response status code
	 * 
	 * @return the response status code
	 */
	short getStatusCode();

	/**
	 * Gets the reason phrase
	 * 
	 * @return the reason phrase
	 */
	String getReasonPhrase();
}
