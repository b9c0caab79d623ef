package http;

import android.util.Log;

/**
 * Result of one HttpManager request, delivered on the main thread: the reply's Data converted to T,
 * or the server's message (or a network error text) on failure.
 */
public abstract class RequestCallback<T> {

    public abstract void onSuccess(T result);

    public void onFailure(String msg) {
        Log.w("RequestCallback", "request failed: " + msg);
    }
}
