/*
 * Sends GET and POST requests through HttpURLConnection and wraps each reply in an HttpResponse. A
 * caller first calls createConnection, which picks a proxy, sets timeouts and the method, and
 * keeps the connection in a field. The caller then passes that connection, with the same request,
 * to executeGet or executePost, which apply headers, connect, write any POST body and hand off to
 * readResponse. When a RedirectPolicy asks for it and a builder is set, readResponse rebuilds the
 * request for the Location URL and runs it again. Proxy host and port are static and shared by
 * every instance; I/O failures are printed and end in null or a partial response.
 */
package app.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import app.http.HttpRequest.HttpRequestBuilder;

import httputil.FormEncoder;
import httputil.StreamUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Map;

/**
 * 基于 HttpURLConnection 的请求执行器，在非 WIFI 网络下支持 HTTP 代理，
 * 并按 RedirectPolicy 的判断处理重定向。
 */
public class HttpExecutor {
    public static final String TAG = "SogouHttpURLConnection";

    /**
     * Used for both the connect timeout and the read timeout, so each phase may wait up to 20
     * seconds.
     */
    public static final int TIMEOUT_MS = 20000;

    /**
     * Written as a side effect of isProxyAvailable and read by getProxy right after; being static,
     * each check overwrites what every other instance sees.
     */
    public static int proxyPort;
    public static String proxyHost;
    public Context context ;

    /**
     * When null, readResponse returns the first response as is and no redirect is followed.
     */
    public RedirectPolicy redirectPolicy;

    /**
     * The connection last opened by createConnection; disconnect acts only on this one.
     */
    public HttpURLConnection connection;
    /**
     * Optional; readResponse needs it to build a follow-up request, and both execute methods empty
     * its header map when they finish.
     */
    public HttpRequestBuilder builder;

    public HttpExecutor(Context context) {
        this.context = context;
    }

    public HttpExecutor(Context context, HttpRequestBuilder builder) {
        this.context = context;
        this.builder = builder;
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Before the first createConnection this does nothing; after a followed redirect it
        // reaches the follow-up connection, not the first one.
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * 通过 HttpURLConnection 进行Web 数据请求GET
     */

    public HttpResponse executeGet(HttpURLConnection connection, HttpRequest request) {
        // Gives null for a missing argument, and also when connect throws.
        if (connection == null || request == null) {
            return null;
        }

        // Headers must be set before connect, since HttpURLConnection refuses request properties
        // once connected.
        if (request.getHeaders().size() > 0 ) {
            applyHeaders(connection, request.getHeaders());
        }
        connection.setDoInput(true);
        connection.setUseCaches(false);
        try {
            connection.connect();
            return readResponse(connection);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and failure alike; requests built from the builder share its header
            // map, so their headers are emptied as well.
            if (builder != null) {
                builder.clearHeaders();
            }
        }
        return null;
    }

    /**
     * 通过 HttpURLConnection 进行Web 数据请求POST
     */
    public HttpResponse executePost(HttpURLConnection connection, HttpRequest request) {
        if (connection == null || request == null) {
            return null;
        }
        if (request.getHeaders().size() > 0 ) {
            applyHeaders(connection, request.getHeaders());
        }
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setUseCaches(false);
        try {
            // The body is written after connect and before readResponse, because asking for the
            // status code sends the request and reads the reply.
            connection.connect();
            // A POST without a body is sent empty.
            if (request.getBody() != null) {
                writeBody(connection, request.getBody());
            }
            return readResponse(connection);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (builder != null) {
                builder.clearHeaders();
            }
        }
        return null;
    }
    public void writeBody(HttpURLConnection connection, RequestBody2 body) {
        // The type string picks which body field is sent, matched exactly and case-sensitively;
        // for example type "byte" sends getBytes() and ignores text, file and params. An unknown
        // type writes nothing, and a null field for "map", "String" or "byte" writes nothing too.
        switch (body.getType()) {
            case "map":
                writeBytes(connection, encodeParams(body.getParams()));
            break;
            case "String":
                writeString(connection, body.getText());
                break;
            case "file":
                writeFile(connection, body.getFile());
                break;
            case "byte":
                writeBytes(connection, body.getBytes());
                break;
            default:
        }
    }
    public byte[] encodeParams(Map<String, String> p) {
        // Null params give null, which writeBytes treats as nothing to send.
        if (p != null) {
            return FormEncoder.encode(p);
        }
        return null;
    }
    public Proxy getProxy() {
        Proxy proxy = null;
        // Gives null, meaning a direct connection, unless isProxyAvailable finds a host and port;
        // that call must come first because it is what fills proxyHost and proxyPort.
        if (isProxyAvailable()) {
            SocketAddress sa = new InetSocketAddress(proxyHost, proxyPort);
            proxy = new Proxy(Proxy.Type.HTTP, sa);
        }
        return proxy;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }



    /**
     * 读取服务器端的返回信息
     */
    public HttpResponse readResponse(HttpURLConnection connection) {
        HttpResponse response = null;
        try {
            // A null connection leaves the result null.
            if (connection != null) {
                response = new HttpResponse();
                int statusCode = connection.getResponseCode();
                response.setStatusCode(statusCode);
                // Only status 200 opens the body stream; for any other code, other 2xx codes
                // included, inputStream stays null.
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    response.setInputStream(connection.getInputStream());
                }

                response.setContentLength(connection.getContentLength());
                response.setMessage(connection.getResponseMessage());
                response.readHeaders(connection);
                response.setErrorStream(connection.getErrorStream());
            }
            // A follow-up's readResponse consults the policy again, so a chain of redirects ends
            // only when the policy says no or a step fails.
            if (redirectPolicy != null && redirectPolicy.isRedirectRequested(response, context)) {

                if (builder != null) {
                    // A relative Location is resolved against the URL that answered.
                    URL url = new URL(connection.getURL(), connection.getHeaderField("Location"));
                    builder.setUrl(url);
                    HttpRequest newReques = builder.build();
                    HttpURLConnection newConnection =  createConnection(newReques);
                    // Methods other than GET and POST are not re-sent and the first response is
                    // returned; if the follow-up connection cannot be opened, the result is null.
                    if (newReques.getMethod().equals(HttpRequest.METHOD_GET)) {
                        return executeGet(newConnection, newReques);
                    }else if (newReques.getMethod().equals(HttpRequest.METHOD_POST)) {
                        return executePost(newConnection, newReques);
                    }

                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }


    /**
     * Only the active network counts: WIFI clears the proxy, any other type loads the system
     * default host and port. With no active network it returns false and leaves the earlier static
     * values in place.
     */
    public final boolean isProxyAvailable() {
        ConnectivityManager cm = (ConnectivityManager)this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                // Need no proxy for WIFI
                proxyPort = 0;
                proxyHost = null;
            } else {
                proxyHost = android.net.Proxy.getDefaultHost();
                proxyPort = android.net.Proxy.getDefaultPort();
            }
            // For example, a non-WIFI network with an empty default host gives false whatever the
            // port.
            return !TextUtils.isEmpty(proxyHost) && proxyPort != 0;
        }
        return false;
    }
    /**
     * 打开URL连接
     * @return 如果连接的URL使用了代理渠道，那么就使用该代理渠道打开连接
     */
    public HttpURLConnection createConnection(HttpRequest request) {
        // A failed open gives null, not the connection of an earlier request.
        connection = null;
        try {
            Proxy proxy = getProxy();
            // 设置代理
            if (proxy != null) {
                // openConnection does not contact the server; the connect happens later in
                // executeGet or executePost.
                connection = (HttpURLConnection) (request.getUrl().openConnection(proxy));
            } else {
                connection = (HttpURLConnection) request.getUrl().openConnection();
            }
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);

            connection.setRequestMethod(request.getMethod());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connection;
    }


    public final void applyHeaders(HttpURLConnection conn, Map<String, String> headers) {
        if (headers != null && conn != null) {
            // setRequestProperty replaces any earlier value for a key, so each key ends up with
            // exactly the map's value.
            for (String key : headers.keySet()) {
                conn.setRequestProperty(key, headers.get(key));
            }
        }
    }

    public void setRedirectPolicy(RedirectPolicy policy) {
        redirectPolicy = policy;
    }

    public void writeBytes(HttpURLConnection urlConnection, byte [] bytes) {
        // Writes the whole array and then closes the output stream, also on failure; null writes
        // nothing.
        if (bytes != null) {
            DataOutputStream output = null;
            try {
                output = new DataOutputStream(urlConnection.getOutputStream());
                output.write(bytes);
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(output);
            }
        }
    }
    public void writeFile(HttpURLConnection urlConnection, File file) {
        DataOutputStream output = null;
        FileInputStream input = null;
        try {
            output = new DataOutputStream(urlConnection.getOutputStream());
            input = new FileInputStream(file);
            // Copies in 2048-byte chunks, so a 5000-byte file goes out as 2048, 2048 and 904
            // bytes.
            byte data[] = new byte[2048];
            int n;
            while ((n = input.read(data)) != -1) {
                output.write(data, 0, n);
            }
            output.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed whatever happened, output first.
            StreamUtils.closeQuietly(output);
            StreamUtils.closeQuietly(input);
        }
    }
    public void writeString(HttpURLConnection urlConnection, String string) {
        if (string != null) {
            DataOutputStream output = null;
            try {
                output = new DataOutputStream(urlConnection.getOutputStream());
                // UTF-8 encoding, so a character such as "é" takes two bytes.
                output.write(string.getBytes("UTF-8"));
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                StreamUtils.closeQuietly(output);
            }
        }
    }
}
