/*
 * Retrofit callback base that unwraps the common response envelope and reports the outcome through
 * onSuccess or onError. Transport failures and non-200 statuses map to ERROR_NETWORK, and a server
 * clock far ahead of the device maps to ERROR_TIME_INVALID. An offline allowance header, when
 * present, is saved to preferences. For State 1 the Data payload is converted with Gson to the
 * subclass's type argument, which is found by reflection.
 */
package app.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.wellelor.input_sogou.network.client.BaseServerResponse;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Headers;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.net.GsonUtil;

public abstract class ResponseCallback<D> implements Callback<BaseServerResponse> {
    public static final int ERROR_NETWORK = 445566;
    public static final int ERROR_TIME_INVALID = 44556677;
    public static final String MSG_NETWORK_ERROR = "网络出错，请检查网络连接";
    public static final String MSG_TIME_INVALID = "本地时间异常，请正确设置好本地时间后重新登录";
    public static final String KEY_SERVER_TIME = "ServiceTime";
    public static final String KEY_ALLOW_OFFLINE_TIME = "allowOfflineTime";
    public Context context;

    public ResponseCallback(Context context) {
        // Keeping the application context rather than the one given means a pending call does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
    }

    @Override
    public void onFailure(Call<BaseServerResponse> call, Throwable t) {
        this.onError(t, ERROR_NETWORK, MSG_NETWORK_ERROR);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResponse(Call<BaseServerResponse> call, Response<BaseServerResponse> response) {
        // Any status other than exactly 200, including other 2xx codes, counts as a network error.
        if (response.code() != 200) {
            this.onError(null, ERROR_NETWORK, MSG_NETWORK_ERROR);
            return;
        }
        // A 200 response with no body calls neither callback.
        if (response.body() == null) {
            return;
        }
        Headers headers = response.headers();
        if (headers != null) {
            String serverTime = headers.get("ServerTime");
            if (!TextUtils.isEmpty(serverTime)) {
                try {
                    // The header carries seconds, so 100000 becomes 100,000,000 ms. If that is at
                    // least 86,400,000 ms (24 hours) ahead of the device clock, the call ends with
                    // ERROR_TIME_INVALID. An unparsable value is printed and processing continues.
                    long time = ((long) Long.parseLong(serverTime)) * 1000;
                    if (time - System.currentTimeMillis() >= (24 * 3600 * 1000)) {
                        this.onError(null, ERROR_TIME_INVALID, MSG_TIME_INVALID);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            String allowOfflineTime = headers.get("AllowOfflineTime");
            if (!TextUtils.isEmpty(allowOfflineTime)) {
                try {
                    long offlineTimeMillis = Long.parseLong(allowOfflineTime);
                    // Zero is skipped, so a stored allowance is not overwritten. Other values are
                    // stored in milliseconds, so 3600 becomes 3,600,000.
                    if (offlineTimeMillis != 0) {
                        SharedPrefsUtils.putPreferenceValue(context, KEY_SERVER_TIME, KEY_ALLOW_OFFLINE_TIME,
                                offlineTimeMillis * 1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        BaseServerResponse res = response.body();
        if (res.State == 1) {
            D data = null;
            try {
                // A conversion failure is only logged, and onSuccess then receives null data.
                data = (D) GsonUtil.convertObject(res.Data, this.getDataType());
            } catch (Exception e) {
                Log.e("HttpResponse:", e.toString());
            }
            this.onSuccess(data, res.State, res.Msg);
        } else {
            // Any State other than 1 is passed on as the error code, together with the server's
            // message.
            this.onError(null, res.State, res.Msg);
        }
    }

    /**
     * Finds D by walking up the class chain. For Bar extends Foo, where Foo extends
     * ResponseCallback<User>, Foo is a plain Class and is skipped; ResponseCallback<User> is
     * parameterized, so User is returned. An anonymous new ResponseCallback<List<User>>(ctx){}
     * yields the full List<User>. A raw subclass reaches ResponseCallback.class itself and throws.
     */
    public Type getDataType() {
        Type mType = this.getClass().getGenericSuperclass();

        // 沿父类向上查找，直到找到带泛型参数的父类
        while (mType instanceof Class && !mType.equals(ResponseCallback.class)) {
            mType = ((Class<?>) mType).getGenericSuperclass();
        }

        if (mType instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        return ((ParameterizedType) mType).getActualTypeArguments()[0];
    }

    public abstract void onSuccess(D data, int code, String message);

    public abstract void onError(Throwable t, int code, String message);
}
