package app.http2;

/**
 * Adds setters for headers and body to the read-only HttpMessage view.
 */
public interface MutableHttpMessage extends HttpMessage {

	/**
	 * Sets the value of a header
	 * 
	 * @param name
	 *            the name of the header
	 * @param value
	 *            the value of the header
	 */
	void setHeader(String name, String value);

	/**
	 * Sets the message body, assuming that none of the bytes will be modified.
	 * 
	 * @param body
	 *            the message body to set
	 */
	void setBody(byte[] body);
}
