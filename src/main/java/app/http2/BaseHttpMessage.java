/*
 * Holds headers in a case-insensitive sorted map plus a raw body, backing the request and response
 * classes. "Content-Type" and "content-type" share one entry, and a header that is absent reads as
 * an empty string.
 */
package app.http2;

import java.util.Collections;
import java.util.Iterator;
import java.util.TreeMap;

public class BaseHttpMessage implements MutableHttpMessage {
	public TreeMap<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public byte[] body;

	public void setHeader(String name, String value) {
		headers.put(name, value);
	}
	
	public boolean containsHeader(String name) {
		return headers.containsKey(name);
	}

	public Iterator<String> getHeaderNames() {
		return Collections.unmodifiableSet(headers.keySet()).iterator();
	}

	public void setBody(byte[] body) {
		this.body = body;
	}
	
	public String getHeader(String name) {
		String result = headers.get(name);
		return (result != null) ? result : "";
	}
	
	public byte[] getBody() {
		return body;
	}
}
