/*
 * Fetches a URL's body as UTF-8 text and delivers it asynchronously. get starts a thread named
 * update-http that calls request, then posts the result to the main looper, so onResponse always
 * runs on the UI thread.
 */
package v0;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests for the update module. The request runs on its own thread; the answer body
 * (UTF-8) is handed to the callback on the main thread, or "" when the request fails or the server
 * does not answer 200.
 */
public class HttpClient {

    public interface HttpResponseCallback {
        void onResponse(String response);
    }

    /**
     * Bound to the main looper, so every response is delivered on the UI thread whichever thread
     * called get.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void get(final String url, final HttpResponseCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String body = request(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed: the request still runs and its body is
                        // dropped.
                        if (callback != null) {
                            callback.onResponse(body);
                        }
                    }
                });
            }
        }, "update-http").start();
    }

    private static String request(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Ten seconds each for connect and read; a timeout lands in the catch and yields "".
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // Copies 4 KB chunks until read returns -1; decoding only after all bytes arrive keeps
            // multi-byte UTF-8 characters split across chunks intact.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every path, including the early non-200 return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
