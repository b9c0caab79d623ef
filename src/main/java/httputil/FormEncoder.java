/*
 * Writes each map entry as a URL-encoded key, '=', and a URL-encoded value, in the map's iteration
 * order, separated by '&', and returns the UTF-8 bytes.
 */
package httputil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Encodes a form body (application/x-www-form-urlencoded, UTF-8): "k1=v1&k2=v2".
 */
public class FormEncoder {

    public static byte[] encode(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // '&' goes only between entries, so an empty map gives an empty array.
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                // A null value gives "key=" with nothing after it.
                if (entry.getValue() != null) sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            return sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this exception is not expected in
            // practice.
            throw new IllegalStateException(e);
        }
    }
}
