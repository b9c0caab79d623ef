// Stand-in for the vendor SDK's network settings holder (com.sohu.inputmethod.internet.NetWorkSettingInfoManager):
// the server URLs by request type and the request set-up the HTTP client (HttpClients) asks of it. The vendor's
// servers, URL table and request encryption cannot be had. URLs point at one placeholder host, or at the stand-in
// server when the system property "stub.server" is set (read in base() only); of the request types only the online
// dictionaries (104 categories, 105 provinces, 113 a category's dictionaries, by id one dictionary's words) have a
// path the stand-in server serves, the others get a path
// naming their type, which that server answers with 404. Encrypted data is sent Base64-encoded, and the stand-in
// server reads it as such.
package com.sohu.inputmethod.internet;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.sohu.inputmethod.settings.SettingManager;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.http.HttpRequest;
import app.http.RequestBody2;

public class NetWorkSettingInfoManager {
    private static NetWorkSettingInfoManager instance;
    private final Context context;

    private NetWorkSettingInfoManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized NetWorkSettingInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetWorkSettingInfoManager(context);
        }
        return instance;
    }

    public static String getEncryptData(String data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    private static String base() {
        return System.getProperty("stub.server", "http://dict.example");
    }

    public String getURL(int type) {
        switch (type) {
            case 104:
                return base() + "/dict/cate_list";
            case 105:
                return base() + "/dict/province_list";
            case 113:
                return base() + "/dict/cate_dicts";
            default:
                return base() + "/request/" + type;
        }
    }

    public String getURL(int type, long index, int skip, int limit) {
        return getURL(type) + "?index=" + index + "&skip=" + skip + "&limit=" + limit;
    }

    public String getURL(int type, String params, int skip, int limit) {
        return getURL(type) + "?params=" + encode(params) + "&skip=" + skip + "&limit=" + limit;
    }

    public String getURLByID(int type, int id) {
        return getURL(type) + "?id=" + id;
    }

    /** The given "name=value" parameters joined with "&" (none gives ""). */
    public String jointGetParams(int type, String... params) {
        return params == null ? "" : TextUtils.join("&", params);
    }

    public String jointPostParams(int type, String... params) {
        return jointGetParams(type, params);
    }

    /** The client's identity: device id, channel and version, Base64-encoded when asked. */
    public String getS_COOKIEWhetherEncrypt(boolean encrypt) {
        SettingManager settings = SettingManager.getInstance(context);
        String cookie = "h=" + settings.getAndroidID() + "&r=" + settings.getChannel() + "&v=" + settings.getVersionName();
        return encrypt ? getEncryptData(cookie) : cookie;
    }

    public void setEntity(HttpRequest.HttpRequestBuilder builder, Map<String, String> params, boolean pingback) {
        setHeader(builder, params);
    }

    public void setHeaderByType(HttpRequest.HttpRequestBuilder builder, int type) {
        setGetHeader(builder);
    }

    public void setHeader(HttpRequest.HttpRequestBuilder builder, String content, boolean testSpeed) {
        setHeader(builder, content);
    }

    public void setHeader(HttpRequest.HttpRequestBuilder builder, String content) {
        RequestBody2 body = new RequestBody2("String");
        body.setText(content);
        post(builder, body, "text/plain; charset=utf-8");
    }

    public void setHeader(HttpRequest.HttpRequestBuilder builder, Map<String, String> params) {
        RequestBody2 body = new RequestBody2("map");
        body.setParams(params);
        post(builder, body, "application/x-www-form-urlencoded");
    }

    public void setHeader(HttpRequest.HttpRequestBuilder builder, byte[] content) {
        RequestBody2 body = new RequestBody2("byte");
        body.setBytes(content);
        post(builder, body, "application/octet-stream");
    }

    /** The file is sent as it is (the stand-in compresses nothing). */
    public void setHeader(HttpRequest.HttpRequestBuilder builder, File file, boolean canCompress) {
        RequestBody2 body = new RequestBody2("file");
        body.setFile(file);
        post(builder, body, "application/octet-stream");
    }

    public void setGetHeader(HttpRequest.HttpRequestBuilder builder) {
        builder.setBody(null);
        builder.addHeader("Cookie", getS_COOKIEWhetherEncrypt(false));
    }

    private void post(HttpRequest.HttpRequestBuilder builder, RequestBody2 body, String contentType) {
        builder.setBody(body);
        builder.addHeader("Content-Type", contentType);
        builder.addHeader("Cookie", getS_COOKIEWhetherEncrypt(false));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
