/*
 * Sends text to a translation web service by HTTP POST and wraps the outcome in a
 * TranslationResult. translate builds the query from fields the Builder supplied and opens the
 * connection through createConnection. It then writes the URL-encoded content as a form body and
 * reads the reply as UTF-8 through readStream. It does not throw: failures come back with success
 * false, an error code and any caught exception. The constructor accepts only mode 1, Chinese to
 * English.
 */
package com.evrovan.speech.translate;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class TranslationHttpClient implements TranslationService {
    private final String key;
    /**
     * from and to are set by the constructor from the Builder's mode.
     */
    private String from;
    private String to;
    private final int domain;
    private final int type;
    private final String timestamp;
    private final Context context;

    @Override
    public TranslationResult translate(
            TranslationRequest request, int rid) {
        // -1 means no value was set; responseCode stays -1 when the failure happens before a
        // response arrives.
        int responseCode = -1;
        int errorCode = -1;
        Exception exception = null;
        String text = null;
        boolean success = false;
        {
            HttpURLConnection connection = null;
            try {
                String url = "http://translator.voicekit.example/index.mt?" + buildQuery();
                connection = createConnection(new URL(url));

                DataOutputStream out = new DataOutputStream(connection.getOutputStream());
                // A null content makes URLEncoder throw, which the catch below turns into -2002.
                String str = "content=" + URLEncoder.encode(request.content, "utf-8");
                byte[] buffer = str.getBytes("utf-8");
                if (null != buffer && buffer.length > 0) {
                    out.write(buffer);
                }
                out.flush();
                out.close();

                // Blocks until the server answers, bounded by the 5 s read timeout.
                responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    String content = readStream(is, "utf-8");
                    text = content;
                    is.close();
                    success = true;
                } else {
                    // Any response code other than 200 is a failure with -2001, and its body is
                    // not read.
                    errorCode = -2001;
                }

                // An empty body counts as a failure
                if (responseCode == HttpURLConnection.HTTP_OK && TextUtils.isEmpty(text)) {
                    errorCode = -2002;
                    success = false;
                }
            } catch (Exception e) {
                exception = e;
                // Timeouts, I/O and encoding errors all give -2002 with the exception attached;
                // responseCode keeps any value read before the throw.
                errorCode = -2002;
            } finally {
                if (connection != null) {
                    // Runs on every path, so the connection is released after exceptions too.
                    connection.disconnect();
                }
            }
        }
        return new TranslationResult(success, responseCode, errorCode, exception, text);
    }

    private String buildQuery() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        String query = "key=%s&from=%s&to=%s&domain=%d&type=%d&imei=%s&timestamp=%s";
        // domain and type fill %d slots, so they must stay integers.
        String params = String.format(query,
                key, from, to, domain, type, "0000000000000000", timestamp);

        return (params);
    }

    /**
     * Configures a POST with a body, 5 s connect and read timeouts, no cache and no redirect following.
     * connect() runs here, before the caller writes the body.
     */
    private HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoOutput(true);
        urlConnection.setDoInput(true);
        urlConnection.setRequestMethod("POST");
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(5000);
        urlConnection.setUseCaches(false);
        urlConnection.setInstanceFollowRedirects(false);
        urlConnection.addRequestProperty("Accept-Charset", "utf-8");
        urlConnection.connect();
        return urlConnection;
    }


    private String readStream(InputStream is, String charset)
            throws IOException {
        StringBuilder sb = new StringBuilder();
        InputStreamReader isr = new InputStreamReader(is, charset);
        char[] buffer = new char[2048];
        int n = 0;
        // Reads up to 2048 chars per pass until end of stream; the reader decodes with the given
        // charset, so multibyte characters survive read boundaries.
        while ((n = isr.read(buffer)) != -1) {
            sb.append(buffer, 0, n);
        }

        isr.close();
        return sb.toString();
    }

    public static class Builder {
        /**
         * Defaults used by build: empty key, type 1, domain 0.
         */
        private String key = "";
        private int type = 1;
        private int domain = 0;
        private final int mode;
        private final Context context;
        private final String timestamp;

        public Builder(int mode, Context context, String timestamp) {
            this.mode = mode;
            this.context = context;
            this.timestamp = timestamp;
        }

        public TranslationHttpClient build() {
            return new TranslationHttpClient(this);
        }
    }

    public TranslationHttpClient(Builder builder) {
        key = builder.key;
        domain = builder.domain;
        type = builder.type;
        context = builder.context;
        timestamp = builder.timestamp;
        // Any other mode throws IllegalArgumentException, so build fails for it.
        if (builder.mode == 1) {
            from = "zh";
            to = "en";
        } else {
            throw new IllegalArgumentException("translation mode not supported yet");
        }
    }
}
