/*
 * Talks to a remote update service: each URL joins baseUrl, a product key from the app's manifest
 * meta-data, the installed version code and, for check and config, the timestamp kept by
 * configStore. HttpClient.get hands the reply to a callback that parses it into a RequestBean.
 * promptUpdate opens UpdateDialogActivity when a newer version is offered, and saveConfig stores
 * returned config and passes it to configListener. Listeners are read only when a reply is
 * handled, and a null listener is skipped.
 */
package app.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellelor.parameter.UpdateDialogActivity;
import com.wellelor.parameter.bean.ConfigBean;
import com.wellelor.parameter.bean.RequestBean;
import com.wellelor.parameter.bean.VersionBean;

import java.util.HashMap;
import java.util.Map;

import u0.ConfigListener;
import u0.UpdateDialogListener;
import v0.AppInfo;
import v0.HttpClient;
import com.wellelor.input_sogou.utlis.JsonUtils;

public class UpdateManager {
    /**
     * Created in the constructor; the null checks in getConfigMap and saveConfig only matter if
     * this public field is later set to null.
     */
    public app.params.ParamsConfigStore configStore;
    public static final String PARAMS_CONFIG_NAME = "params_mgr_config";

    public UpdateDialogListener updateListener;
    public ConfigListener configListener;

    public Context context;
    public String baseUrl = null;

    public UpdateManager(Context context) {
        this.context = context;
        configStore = new app.params.ParamsConfigStore(context);
        // The stub.server system property, when set, replaces the default host; "/api/" is
        // appended so each method can add its path segment directly.
        baseUrl = System.getProperty("stub.server", "https://data.example") + "/api/";
    }

    public void checkForUpdates() {
        // Example: key "k1", version 5, timestamp 0 give baseUrl + "check/k1/5/0"; a null key is
        // concatenated as the text "null".
        String url = baseUrl + "check/" + getProductKey(context) + "/" + AppInfo.getVersionCode(context) + "/" + configStore.getTimestamp();
        HttpClient.get(url, new HttpClient.HttpResponseCallback() {
            @Override
            public void onResponse(String response) {
                RequestBean res = JsonUtils.fromJsonStringToClass(response, RequestBean.class);
                if (res != null) {
                    // One reply carries both parts, so the version prompt runs before the config
                    // is saved.
                    promptUpdate(res.getVersion());
                    saveConfig(res.getConfig());
                }
            }
        });
    }

    public void fetchUpdate() {
        String url = baseUrl + "update/" + getProductKey(context) + "/" + AppInfo.getVersionCode(context);
        HttpClient.get(url, new HttpClient.HttpResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    RequestBean res = JsonUtils.fromJsonStringToClass(response, RequestBean.class);
                    if (res != null) promptUpdate(res.getVersion());
                }
            }
        });
    }

    public void fetchConfig() {
        String url = baseUrl + "config/" + getProductKey(context) + "/" + configStore.getTimestamp();
        HttpClient.get(url, new HttpClient.HttpResponseCallback() {
            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    RequestBean res = JsonUtils.fromJsonStringToClass(response, RequestBean.class);
                    if (res != null) saveConfig(res.getConfig());
                }
            }
        });
    }

    /**
     * Returns null when the meta-data bundle is absent, the key is unset, or the package lookup
     * fails; that failure is only printed, not rethrown.
     */
    public String getProductKey(Context context){
        PackageManager packageManager=context.getPackageManager();
        try {
            ApplicationInfo applicationInfo=packageManager.getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            Bundle bundle=applicationInfo.metaData;
            return bundle == null ? null : bundle.getString("baoyi_product_key");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getConfigValue(String key) {
        Map<String, Object> map = getConfigMap();
        // The cast throws ClassCastException if the stored value for key is not a String; a
        // missing or empty value comes back as "".
        String val = (String) map.get(key);
        if (TextUtils.isEmpty(val)) {
            return "";
        } else {
            return val;
        }
    }

    public HashMap<String, Object> getConfigMap() {
        if (configStore == null) {
            return new HashMap<String, Object>();
        }
        return configStore.loadConfigParams();
    }

    public final void saveConfig(ConfigBean config) {
        if (config != null && configStore != null) {
            configStore.saveConfig(config);
            // The listener gets a map converted from the reply's data, not a fresh read of the
            // store.
            if (configListener != null)
                configListener.onConfigChanged(configStore.convertToMap(config.getData()));
        }
    }

    /**
     * Example: offered code 12 against installed 11 with a non-empty URL reports true and opens
     * the dialog; code 11, or an empty URL, reports false.
     */
    public final void promptUpdate(VersionBean version) {
        if (version == null) return;

        if (version.getCode() > AppInfo.getVersionCode(context) && !TextUtils.isEmpty(version.getUrl())) {
            if (null != updateListener) {
                updateListener.onUpdateChecked(true);
            }
            Intent intent = new Intent(context, UpdateDialogActivity.class);
            intent.putExtra("update_info", version);
            // Needed because context need not be an Activity, and starting an activity from a
            // non-Activity context without this flag fails.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);//启动Activity
        } else {
            if (null != updateListener) {
                updateListener.onUpdateChecked(false);
            }
        }
    }

    public void setConfigListener(ConfigListener configListener) {
        this.configListener = configListener;
    }

    public void setUpdateListener(UpdateDialogListener updateListener) {
        this.updateListener = updateListener;
    }
}
