/*
 * Checked exception with code 1009 that also records a numeric limit.
 */
package app.error;

public class LimitException extends CodedException {
	
	private static final long serialVersionUID = 6908339749836826785L;
	
	public final int limit;
	
	public LimitException() {
		// Constructors given no limit store Integer.MAX_VALUE, so callers can tell an unspecified
		// limit from a real one only by that value.
		this(Integer.MAX_VALUE);
	}
	
	public LimitException(int limit) {
		super(1009);
		this.limit = limit;
	}
	
	public LimitException(String detailMessage, int limit) {
		super(1009, detailMessage);
		this.limit = limit;
	}
	
	public LimitException(String detailMessage) {	
		this(detailMessage, Integer.MAX_VALUE);
	}
	
	public int getLimit() {
		return this.limit;
	}
	
}
