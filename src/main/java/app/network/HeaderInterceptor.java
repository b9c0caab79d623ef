/*
 * OkHttp interceptor that rewrites each outgoing request before it is sent. It can point the
 * request at a local stub server, and it attaches a JSON client description plus the stored user's
 * id and token as headers. It also normalizes the body: multipart stays intact, other POSTs go out
 * as UTF-8 JSON, and any other non-multipart request becomes a GET. The description is rebuilt on
 * every request from device properties and the context held here.
 */
package app.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.wellelor.input_sogou.bean.RequestUserAgentBean;
import com.wellelor.input_sogou.bean.UserDetailsBean;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.wellelor.input_sogou.utlis.JsonUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import app.ime.core.UserSession;

public final class HeaderInterceptor implements Interceptor {
    public Context context;

    public HeaderInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Reads the hidden ro.build.version.emui system property by reflection on
     * SystemProperties.get(String). Returns null when the property is empty or the lookup throws,
     * and getUserAgent then falls back to another version string.
     */
    public final String getEmuiVersion() {
        Class<?>[] cls = new Class<?>[]{String.class};
        Object[] arrObj = new Object[]{"ro.build.version.emui"};
        String version;
        try {
            @SuppressLint("PrivateApi")
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", cls);
            // The target method is static, so the receiver passed to invoke is ignored.
            version = (String) get.invoke(systemProperties, arrObj);
            if (!TextUtils.isEmpty(version)) {
                return version;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the JSON sent as User-Agent from these fields: a fixed client name, the app version,
     * brand plus model, and the OS version. The OS version is the ro.build.version.emui value when
     * present, otherwise Build.VERSION.INCREMENTAL. The JSON also carries the platform, the
     * Android release and the device id.
     */
    public final String getUserAgent() {
        String emuiVersion = this.getEmuiVersion();
        String osVersion = TextUtils.isEmpty(emuiVersion) ? Build.VERSION.INCREMENTAL : emuiVersion;
        RequestUserAgentBean agent = new RequestUserAgentBean();
        agent.setBaoYi("DemoClient");
        agent.setBaoYiVersion(SystemHelper.getVersionName(context));
        // 对应os字段
        agent.setOS(android.os.Build.BRAND + " " + android.os.Build.MODEL);
        agent.setOSVersion(osVersion);
        agent.setPlatform("Android");
        // 对应platformVersion字段
        agent.setPlatformVersion(Build.VERSION.RELEASE);
        // 对应androidId字段
        agent.setAndroidId(Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        return JsonUtils.toJson2(agent);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // The stub.server setting (e.g. http://127.0.0.1:8123) sends the placeholder hosts' requests there.
        HttpUrl stub = HttpUrl.parse(System.getProperty("stub.server", ""));
        // HttpUrl.parse returns null when the setting is missing or not an http(s) URL, and the
        // URL is then left untouched. Otherwise only the scheme, host and port are swapped, and
        // the path and query are kept.
        if (stub != null) {
            originalRequest = originalRequest.newBuilder().url(originalRequest.url().newBuilder()
                    .scheme(stub.scheme()).host(stub.host()).port(stub.port()).build()).build();
        }
        Request.Builder builder = originalRequest.newBuilder();
        // addHeader appends rather than replaces, so a User-Agent already on the request ends up
        // alongside this one.
        builder.addHeader("User-Agent", this.getUserAgent());
        builder.addHeader("Baoyi-Platform", "android");

        UserDetailsBean user = UserSession.getUserDetails(context);
        // With no stored user, both headers are left out. With a user, a null id or token is sent
        // as an empty value.
        if (user != null) {
            builder.addHeader("Baoyi-UID", user.getUserId() == null ? "" : user.getUserId());
            builder.addHeader("Baoyi-Token", user.getToken() == null ? "" : user.getToken());
        }

        // post json请求
        RequestBody requestBody = originalRequest.body();
        Request request;
        // A multipart body (file uploads) goes out as it is; every other POST body is read out and
        // resent as JSON text, whatever its original content type.
        if (requestBody instanceof MultipartBody) {
            request = builder.build();
        } else if (requestBody != null && originalRequest.method().toLowerCase().equals("post")) {
            String bodyValue = "";

            Buffer bf = new Buffer();
            // The whole body is written into an in-memory buffer and read back as text. The
            // charset comes from the body's content type and defaults to UTF-8 when the type names
            // none.
            requestBody.writeTo(bf);
            Charset charset = Charset.forName("UTF-8");
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(charset);
            }
            if (charset != null) {
                bodyValue = bf.readString(charset);
            }
            // The new body is encoded as UTF-8 per this media type, whatever charset the text was
            // read with.
            request = builder.post(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), bodyValue)).build();
        } else {
            // Any non-multipart request that is not a POST, such as PUT or DELETE, is rebuilt as a
            // GET with no body.
            request = builder.get().build();
        }
        return chain.proceed(request);
    }
}
