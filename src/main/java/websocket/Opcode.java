/*
 * Six opcodes; all() returns a new array in declaration order.
 */
package websocket;

public enum Opcode {
    CONTINUOUS,TEXT,BINARY,PING,PONG,CLOSING;

    public static Opcode[] all(){
        return new Opcode[]{ CONTINUOUS, TEXT, BINARY, PING, PONG, CLOSING };
    }
}
