/*
 * Requests one page of cloud text-transfer records by posting the mode, page number and page size,
 * then passes the parsed list or the error message to a ClipListCallback. The instance keeps no
 * state, and each call sends its own request.
 */
package clipboard.cloud;

import android.content.Context;

import app.network.ResponseCallback;
import app.net.ApiRequests;

import com.wellelor.input_sogou.clip.beans.CloudClipBean;

import java.util.ArrayList;
import java.util.HashMap;

public class CloudClipLoader {


    public void fetchTransmitList(Context context, int mode, int page, int count, ClipListCallback clipListCallback) {

        HashMap<String, Object> params = new HashMap<>();
        // Keys as this code sends them: "Qty" carries the page argument and "PageQty" carries
        // count, the number of items per page.
        params.put("Mode", mode);
        params.put("Qty", page);
        params.put("PageQty", count);

        ApiRequests.postJson(context, "https://user.cloud.example/UserStorage/Api/GetCloudTxtTransmitList", params,
                new ResponseCallback<ArrayList<CloudClipBean>>(context) {
                    @Override
                    public void onError(Throwable e, int code, String message) {
                        // A null callback is allowed, and the outcome is then dropped. Only the
                        // message reaches the caller; the throwable and the code are not passed
                        // on.
                        if (clipListCallback != null)
                            clipListCallback.onError(message);
                    }

                    @Override
                    public void onSuccess(ArrayList<CloudClipBean> result, int code, String message) {
                        if (clipListCallback != null)
                            clipListCallback.onSuccess(result);
                    }
                });
    }

    public interface ClipListCallback {
        void onSuccess(ArrayList<CloudClipBean> clipList);

        void onError(String message);
    }
}
