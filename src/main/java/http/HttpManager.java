/*
 * Holds one lazily created instance. Its single worker thread runs the requests in the order they
 * are submitted, and a main-thread Handler delivers each result. The base URL can be replaced
 * through the system property "stub.server". Data is converted by writing it back to JSON and
 * reading it as the request's result type. Every exception, and every non-200 reply, becomes the
 * network error text.
 */
package http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.wellelor.input_sogou.network.client.BaseServerResponse;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs the account server requests (backup, restore, log upload) one after another on a worker
 * thread. Each posts its JSON body and gets the {State, Data, Msg} envelope back; State 1 hands
 * Data, converted to the callback's type, to onSuccess, anything else hands Msg to onFailure. The
 * callbacks run on the main thread.
 */
public class HttpManager {
    public static final String SERVER_URL = "https://user.example";
    public static final String MSG_NETWORK_ERROR = "网络出错，请检查网络连接";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile HttpManager instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    /**
     * One thread means one request at a time, so a slow upload delays every request queued after
     * it.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    public <T> void execute(final BaseRequest<T> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String failure;
                try {
                    // The path is appended to the base unchanged, for example base +
                    // "/Log/Upload".
                    String url = System.getProperty("stub.server", SERVER_URL) + request.getPath();
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                            gson.toJson(request.getParams()));
                    Response response = client.newCall(new Request.Builder().url(url).post(body).build()).execute();
                    try {
                        // Only a 200 reply with a body is parsed; any other status code counts as
                        // a network failure.
                        if (response.code() == 200 && response.body() != null) {
                            BaseServerResponse res = gson.fromJson(response.body().string(), BaseServerResponse.class);
                            if (res != null && res.State == 1) {
                                // Gson first reads Data as a generic structure. Writing it back to
                                // JSON and parsing it with getResultType turns it into the
                                // callback's T.
                                T data = gson.fromJson(gson.toJson(res.Data), request.getResultType());
                                deliver(request, data, null);
                                // Returning skips the failure delivery at the end, while finally
                                // still closes the response.
                                return;
                            }
                            // An empty body parses to null and gives the network error text.
                            // Otherwise the server's Msg is used, and it may be null.
                            failure = res == null ? MSG_NETWORK_ERROR : res.Msg;
                        } else {
                            failure = MSG_NETWORK_ERROR;
                        }
                    } finally {
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    failure = MSG_NETWORK_ERROR;
                }
                // A null message becomes "", because deliver treats a null failure as success.
                deliver(request, null, failure == null ? "" : failure);
            }
        });
    }

    private <T> void deliver(final BaseRequest<T> request, final T data, final String failure) {
        // Without a callback, the result is dropped and nothing is posted.
        if (request.callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null failure marks success, so data is passed on even when it is null.
                if (failure == null) {
                    request.callback.onSuccess(data);
                } else {
                    request.callback.onFailure(failure);
                }
            }
        });
    }
}
