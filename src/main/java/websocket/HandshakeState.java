/*
 * Two handshake outcomes; all() returns a new array of both, MATCHED first.
 */
package websocket;

public enum HandshakeState {
    MATCHED,
    NOT_MATCHED;

    public static HandshakeState[] all(){
        return new HandshakeState[]{ MATCHED, NOT_MATCHED };
    }
}
