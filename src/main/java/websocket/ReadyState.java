/*
 * Four ready states; all() returns a new array in declaration order.
 */
package websocket;

public enum ReadyState {
    NOT_YET_CONNECTED , OPEN , CLOSING , CLOSED;

    public static ReadyState[] all(){
        return new ReadyState[]{ NOT_YET_CONNECTED , OPEN , CLOSING , CLOSED };
    }
}
