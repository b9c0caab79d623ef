/*
 * Sends HTTP calls through an ApiService that RetrofitManager builds with a HeaderInterceptor, and
 * hands every call to the caller's ResponseCallback asynchronously with enqueue. Each helper
 * switches to the application context first, so a pending request does not hold on to an Activity.
 */
package app.net;

import android.content.Context;

import app.network.ApiService;
import app.network.HeaderInterceptor;
import app.network.ResponseCallback;
import app.network.RetrofitManager;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

public class ApiRequests {
    /**
     * Despite its name, this issues the service's getWithQuery call; a null params map is replaced
     * by an empty one so the query never receives null.
     */
    public static void postWithParams(Context context, String url, Map<String, Object> params, ResponseCallback callbackV2) {
        createApiService(context.getApplicationContext()).getWithQuery(url, params == null ? new HashMap<String, Object>() : params).enqueue(callbackV2);
    }

    /**
     * Calls RetrofitManager init with a new HeaderInterceptor on every request before getting the
     * service.
     */
    public static ApiService createApiService(Context context) {
        return RetrofitManager.getInstance().init(context, new HeaderInterceptor(context)).getService(ApiService.class);
    }

    public static void postJson(Context context, String url, Object json, ResponseCallback callbackV2) {
        createApiService(context.getApplicationContext()).postJson(url, json).enqueue(callbackV2);
    }

    public static void postWithoutBody(Context context, String url, ResponseCallback callbackV2) {
        // Sends a new plain Object as the JSON body, so the endpoint receives whatever the
        // converter makes of an object with no fields.
        postJson(context, url, new Object(), callbackV2);
    }

    public static void uploadMultipart(Context context, String url, Map<String, RequestBody> bodyMap, ResponseCallback callbackV2) {
        createApiService(context.getApplicationContext()).uploadMultipart(url, bodyMap).enqueue(callbackV2);
    }

}
