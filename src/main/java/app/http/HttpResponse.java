/*
 * Carries the result of one HttpURLConnection exchange: status code, length, message, header
 * lists, and the body and error streams. HttpExecutor fills it with setters and readHeaders once
 * the reply has arrived, and hands the streams over still open, leaving reading and closing them
 * to the holder.
 */
package app.http;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpResponse {

    public int statusCode;

    /**
     * -1 when the server sends no length, as HttpURLConnection reports it.
     */
    public int contentLength;


    public Map<String,List<String>> headers = new HashMap<>();


    public InputStream inputStream;

    public String message;

    public InputStream errorStream;

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public int getContentLength() {
        return contentLength;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Exact key lookup, null for an absent key; HttpURLConnection files the status line under a
     * null key, and this map keeps it.
     */
    public List<String> getHeaders(String key) {
        return headers.get(key);
    }

    public String getMessage() {
        return message;
    }

    public InputStream getErrorStream() {
        return errorStream;
    }

    public void setContentLength(int contentLength) {
        this.contentLength = contentLength;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void readHeaders(HttpURLConnection connection) {
        // A null connection leaves the earlier headers untouched.
        if (connection != null) {
            if (headers.size() > 0) {
                headers.clear();
            }
            // Replaces the map with a modifiable copy of the connection's headers.
            headers = new HashMap<>(connection.getHeaderFields());
        }
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setErrorStream(InputStream errorStream) {
        this.errorStream = errorStream;
    }
}
