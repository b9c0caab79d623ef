// Stand-in for the vendor's request "encrypt wall" (security.EncryptWall). The vendor's cipher
// cannot be had: this stand-in wraps the real request (url, GET parameters, POST data) in a
// Base64 envelope that the relay URL receives as its POST body, and reads Base64 answers back.
package security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import codec.ByteDecoder;

public class EncryptWall implements ByteDecoder {

    /** The request as one Base64 text: "url\ngetParams\n" followed by the POST data in Base64. */
    public String encrypt(String url, String getParams, byte[] post) {
        String post64 = post == null ? "" : Base64.encodeToString(post, Base64.NO_WRAP);
        String envelope = (url == null ? "" : url) + "\n" + (getParams == null ? "" : getParams) + "\n" + post64;
        return Base64.encodeToString(envelope.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The Base64-decoded answer, or null when it is not Base64. */
    public byte[] decrypt(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return Base64.decode(data, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public byte[] decode(byte[] data) {
        return decrypt(data);
    }
}
