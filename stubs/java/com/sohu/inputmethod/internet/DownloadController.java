// Stand-in for the vendor's download controllers' common part (com.sohu.inputmethod.internet): a
// controller carries out its bound request on the BackgroundService thread and tells the screen
// the result through ForegroundWindowListener.onWindowStop: EVENT_SAVED when the list was saved,
// otherwise the failing result (an HTTP status, or InternetConnection's failure code).
package com.sohu.inputmethod.internet;

import android.content.Context;

import com.sohu.inputmethod.settings.internet.ForegroundWindowListener;

public abstract class DownloadController {
    public static final int EVENT_SAVED = 60;

    protected final Context context;
    private ForegroundWindowListener listener;
    private Request request;

    protected DownloadController(Context context) {
        this.context = context;
    }

    public void setForegroundWindowListener(ForegroundWindowListener listener) {
        this.listener = listener;
    }

    public void bindRequest(Request request) {
        this.request = request;
    }

    /** Fetches the request's data; EVENT_SAVED or the failing result. */
    protected abstract int download(Request request);

    void run(Request request) {
        if (listener != null) {
            listener.onWindowStart();
        }
        int event = download(request);
        if (listener != null) {
            listener.onWindowStop(event);
        }
    }

    /** Downloads the request type's URL into the file through the project's InternetConnection. */
    protected int downloadList(Request request, String path) {
        InternetConnection connection = new InternetConnection(context, path);
        int result = connection.downloadFile(NetWorkSettingInfoManager.getInstance(context).getURL(request.mType), path);
        return result == InternetConnection.DOWNLOAD_FILE_SUCCESS ? EVENT_SAVED : result;
    }
}
