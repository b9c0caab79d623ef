/*
 * Fetches the chargeable item list from the server and hands the callback either every item or the
 * single item whose Id matches. The request sends no parameters, so filtering happens on the
 * client in onSuccess. A failed request gives the callback null, and a null callback turns both
 * outcomes into no-ops.
 */
package integral;

import android.content.Context;
import android.text.TextUtils;

import app.net.ApiRequests;
import app.network.ResponseCallback;

import com.wellelor.input_sogou.bean.IntegralItemBean;

import java.util.ArrayList;

public class ChargingItemFetcher {

    /**获取所有用于计费的商品列表或获取指定商品信息**/
    public void fetchChargingItems(Context context, String itemID, ItemsCallback callback){
        // With no parameters posted, the server returns the full list whether or not itemID is
        // set.
        ApiRequests.postWithParams(context, "https://api.example/Reading/GetChargingItem", null,
                new ResponseCallback<ArrayList<IntegralItemBean>>(context) {
                    @Override
                    public void onError(Throwable ex, int code, String message) {
                        if (callback != null){
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onSuccess(ArrayList<IntegralItemBean> result, int code, String message) {
                        if (callback != null){
                            // 未指定商品ID，返回全部商品
                            if (TextUtils.isEmpty(itemID)) {
                                callback.onResult(result);
                                return;
                            }
                            // 商品获取完毕，查找指定商品ID
                            for (int i = 0; i < result.size(); i++) {
                                IntegralItemBean itemBean = result.get(i);
                                // Only the first item with an equal Id is delivered, as a
                                // one-element list. If no item matches, the callback is never
                                // invoked.
                                if (itemBean.Id.equals(itemID)) {
                                    ArrayList<IntegralItemBean> list = new ArrayList<>();
                                    list.add(itemBean);
                                    callback.onResult(list);
                                    break;
                                }
                            }
                        }
                    }
                });
    }
    /**商品获取完毕，回调**/
    public interface ItemsCallback {
        /**
         * @param itemBeans 产品列表，请求失败时值为null
         */
        void onResult(ArrayList<IntegralItemBean> itemBeans);
    }
}
