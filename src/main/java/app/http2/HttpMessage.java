package app.http2;

import java.util.Iterator;

/**
 * A read-only view of headers and body. BaseHttpMessage returns "" rather than null for an absent
 * header, so use containsHeader to tell them apart.
 */
public interface HttpMessage {

	/**
	 * Gets a Iterator of the header names
	 * 
	 * @return a iterator of the header names
	 */
	Iterator<String> getHeaderNames();

	/**
	 * Gets the value of a header, or a default value if the header isn't
	 * present
	 * 
	 * @param name
	 *            the name of the header
	 * 
	 * @return the value of the specified header
	 */
	String getHeader(String name);

	/**
	 * Gets whether a certain header has already been specified
	 * 
	 * @param name
	 *            the name of the header
	 * 
	 * @return true if the header has already been specified
	 */
	boolean containsHeader(String name);

	/**
	 * Getter for the message body.
	 * 
	 * @return the message body as a byte array or null
	 */
	byte[] getBody();
}
