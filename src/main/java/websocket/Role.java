/*
 * Two roles; all() returns a new array with CLIENT first.
 */
package websocket;

public
enum Role {
	CLIENT, SERVER;
	public static Role[] all(){
		return new Role[]{ CLIENT , SERVER};
	};
}
