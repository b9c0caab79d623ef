/*
 * Three close-handshake kinds; all() returns a new array in declaration order.
 */
package websocket;

public enum CloseHandshakeType {
    NONE , ONEWAY , TWOWAY;

    public static CloseHandshakeType[] all(){
        return new CloseHandshakeType[]{ NONE, ONEWAY, TWOWAY };
    }
}
