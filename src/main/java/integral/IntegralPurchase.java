/*
 * Pays for reading time with points. It posts the item ID and a duration as JSON, then passes the
 * returned IntegralBean, or null on any error, to the callback.
 */
package integral;

import android.content.Context;

import app.net.ApiRequests;
import app.network.ResponseCallback;

import com.wellelor.input_sogou.bean.IntegralBean;

import java.util.HashMap;

public class IntegralPurchase {

    public void purchaseReadingTime(Context context, String itemId, long ms, PurchaseCallback callback) {
        HashMap<String, Object> body = new HashMap<>();
        body.put("ItemId", itemId);
        // Milliseconds become whole seconds rounded up and are sent under HourLong. For example,
        // 1500 ms gives s = 1 with a remainder of 500, so 2 is sent, while 2000 ms sends exactly
        // 2. toIntExact throws ArithmeticException if the seconds exceed int range.
        int s = Math.toIntExact(ms / 1000);
        body.put("HourLong", ms % 1000 > 0 ? s + 1 : s);
        ApiRequests.postJson(context, "https://api.example/Reading/IntegralPayment",
                body, new ResponseCallback<IntegralBean>(context) {
                    @Override
                    public void onError(Throwable ex, int code, String message) {
                        if (callback != null){
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onSuccess(IntegralBean result, int code, String message) {
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                });
    }
    /**购买结果监听**/
    public interface PurchaseCallback {
        void onResult(IntegralBean integralBean);
    }
}
