/*
 * Asks the server for the user's point balance with a parameterless POST and forwards the parsed
 * IntegralBean to the callback, or null on any error. A null callback makes both outcomes no-ops.
 */
package integral;

import android.content.Context;

import app.net.ApiRequests;
import app.network.ResponseCallback;

import com.wellelor.input_sogou.bean.IntegralBean;

public class IntegralFetcher {

    public void fetchIntegral(Context context, BalanceCallback callback) {

        ApiRequests.postWithParams(context, "https://api.example/Reading/GetMyIntegral", null,
                new ResponseCallback<IntegralBean>(context) {
                    @Override
                    public void onError(Throwable ex, int code, String message) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onSuccess(IntegralBean integralBean, int code, String message) {
                        if (callback != null) {
                            callback.onResult(integralBean);
                        }
                    }
                });
    }

    /**积分查询结果回调**/
    public interface BalanceCallback {
        void onResult(IntegralBean integralBean);
    }
}
