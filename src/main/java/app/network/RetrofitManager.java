/*
 * Process-wide singleton that builds one OkHttp client and one Retrofit instance on the first init
 * call and then hands out cached service proxies. init must run before getService, since
 * getService relies on retrofit being set. The client gets an SSL socket factory built from a
 * keystore bundled as a raw resource, and it runs the supplied interceptor on every call.
 */
package app.network;

import android.content.Context;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.DeviceUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import app.net.SslFactory;

/**
 * Retrofit管理者
 */
public final class RetrofitManager implements ApiProvider {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    public static volatile RetrofitManager instance;
    public Retrofit retrofit;
    /**
     * Proxies are keyed by canonical interface name, so each interface is created once and then
     * reused.
     */
    public final Map<String, Object> services = new HashMap<>();

    public static RetrofitManager getInstance() {
        if (instance == null) {
            synchronized (RetrofitManager.class) {
                if (instance == null) {
                    instance = new RetrofitManager();
                }
            }
        }
        return instance;
    }

    public OkHttpClient httpClient;

    @Override
    public <T> T getService(Class<T> service) {
        Object serviceInstance = services.get(service.getCanonicalName());
        if (serviceInstance != null) {
            return (T) serviceInstance;
        }
        T obj = this.retrofit.create(service);
        services.put(service.getCanonicalName(), obj);
        return obj;
    }

    /**
     * The client and Retrofit are each built only once. Later calls keep them, so a different
     * interceptor passed then has no effect. Returns the shared singleton.
     */
    public RetrofitManager init(Context context, Interceptor interceptor) {

        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            try {
                InputStream certificate = context.getResources().openRawResource(R.raw.wellelor_bks); // .keystore
                final SslFactory.SslResult sslResult = SslFactory.create(null, certificate, DeviceUtils.getStringById(context, R.string.baoyi_https_key));
                builder.sslSocketFactory(sslResult.sslSocketFactory, sslResult.trustManager);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // finally builds the client even when the keystore setup throws. That exception is
                // only printed, and the client then uses the default TLS setup.
                builder.retryOnConnectionFailure(true);
                builder.addInterceptor(interceptor);
                httpClient = builder.build();
            }
        }

        if (retrofit == null) {
            // The base URL only resolves relative paths. Every ApiService method takes its target
            // through @Url, and a full URL there replaces the base.
            retrofit = new Retrofit.Builder()
                    .client(httpClient)
                    .baseUrl("https://api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }

        return instance;
    }
}
