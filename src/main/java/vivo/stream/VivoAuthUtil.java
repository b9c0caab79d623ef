package vivo.stream;

import android.content.Context;
import android.util.Base64;

import com.wellelor.input_sogou.R;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.net.AesCipherUtil;

/**
 * Signed headers for the vivo AI gateway: app id, timestamp and nonce, and an HMAC-SHA256 signature
 * of the request line and those headers under the app key. The app id and key are the encrypted
 * resource strings vivo_id and vivo_key; when they cannot be read they are sent empty and the
 * signature is left empty, so the gateway refuses the request.
 */
public class VivoAuthUtil {
    private static final SecureRandom random = new SecureRandom();
    private static final String SIGNED_HEADERS = "x-ai-gateway-app-id;x-ai-gateway-timestamp;x-ai-gateway-nonce";

    /** A string of the given number of random decimal digits. */
    public static String randomDigits(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    public static HashMap<String, String> buildAuthHeaders(Context context, String method, String uri, String query) {
        String appId = orEmpty(AesCipherUtil.decryptResourceString(context, R.string.vivo_id));
        String appKey = orEmpty(AesCipherUtil.decryptResourceString(context, R.string.vivo_key));
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = randomDigits(8);
        String signingString = method + "\n" + uri + "\n" + query + "\n" + appId + "\n" + timestamp + "\n"
                + "x-ai-gateway-app-id:" + appId + "\n"
                + "x-ai-gateway-timestamp:" + timestamp + "\n"
                + "x-ai-gateway-nonce:" + nonce;
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-AI-GATEWAY-APP-ID", appId);
        headers.put("X-AI-GATEWAY-TIMESTAMP", timestamp);
        headers.put("X-AI-GATEWAY-NONCE", nonce);
        headers.put("X-AI-GATEWAY-SIGNED-HEADERS", SIGNED_HEADERS);
        headers.put("X-AI-GATEWAY-SIGNATURE", sign(appKey, signingString));
        return headers;
    }

    private static String sign(String key, String text) {
        if (key.isEmpty()) {
            return "";
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
