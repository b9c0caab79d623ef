// Stand-in for the vendor's byte decoder type (codec.ByteDecoder): what the HTTP client
// (com.sohu.inputmethod.internet.HttpClients) runs a downloaded body through before reading it.
package codec;

public interface ByteDecoder {
    /** The decoded bytes, or null when the data cannot be decoded. */
    byte[] decode(byte[] data);
}
