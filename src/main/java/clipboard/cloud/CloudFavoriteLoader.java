/*
 * Fetches one page of saved cloud text favourites with the same request shape as the clip-list
 * loader. It differs only in endpoint and result type, and reports the parsed list or the error
 * message through a FavoriteListCallback.
 */
package clipboard.cloud;

import android.content.Context;

import app.network.ResponseCallback;
import app.net.ApiRequests;

import com.wellelor.input_sogou.clip.beans.CloudFavoriteBean;

import java.util.ArrayList;
import java.util.HashMap;

public class CloudFavoriteLoader {

    public void fetchFavorites(Context context, int mode, int page, int count, FavoriteListCallback favoriteListCallback) {
        HashMap<String, Object> params = new HashMap<>();
        // "Qty" takes the page argument and "PageQty" takes count, so the parameter order page,
        // count maps to these two keys.
        params.put("Mode", mode);
        params.put("Qty", page);
        params.put("PageQty", count);

        ApiRequests.postJson(context, "https://user.cloud.example/UserStorage/Api/GetCloudTxtCollection", params,
                new ResponseCallback<ArrayList<CloudFavoriteBean>>(context) {
                    @Override
                    public void onError(Throwable e, int code, String message) {
                        // Only the message is passed on, and the throwable and code are dropped.
                        // With a null callback, both success and failure are ignored.
                        if (favoriteListCallback != null)
                            favoriteListCallback.onError(message);
                    }

                    @Override
                    public void onSuccess(ArrayList<CloudFavoriteBean> result, int code, String message) {
                        if (favoriteListCallback != null)
                            favoriteListCallback.onSuccess(result);
                    }
                });
    }

    public interface FavoriteListCallback {
        void onSuccess(ArrayList<CloudFavoriteBean> favoriteList);
        void onError(String message);
    }
}
