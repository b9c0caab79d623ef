/*
 * Stores server-provided configuration in the params_mgr_config preferences, keeping the data as a
 * JSON string and its timestamp as a long. saveConfig writes both values. loadConfigParams reads
 * the JSON back as a list of ParamsBean and flattens it into a name-to-value map, so the data must
 * serialize to a JSON array of such items.
 */
package app.params;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellelor.parameter.bean.ConfigBean;
import com.wellelor.parameter.bean.ParamsBean;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;

import com.wellelor.input_sogou.utlis.JsonUtils;

public class ParamsConfigStore {

    public Context context;
    public SharedPreferences sharedPreferences;
    public static final String timestampKey = "timestamp";
    public static final String configMsgKey = "config_msg";

    public ParamsConfigStore(Context context) {
        this.context = context;
        sharedPreferences = context.getSharedPreferences("params_mgr_config", Context.MODE_PRIVATE);
    }

    public HashMap<String, Object> convertToMap(ArrayList<ParamsBean> paramsBeanList) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        // When two entries share a name, the later one wins.
        for (int i = 0, size = paramsBeanList.size(); i < size; i++) {
            ParamsBean paramsBean = paramsBeanList.get(i);
            paramsMap.put(paramsBean.getName(), paramsBean.getValue());
        }
        return paramsMap;
    }

    public HashMap<String, Object> loadConfigParams() {
        HashMap<String, Object> paramsMap = new HashMap<>();
        // A missing or empty string, or JSON that parses to null, yields an empty map rather than
        // null.
        String configParams = sharedPreferences.getString(configMsgKey, "");
        if (!TextUtils.isEmpty(configParams)) {
            ArrayList<ParamsBean> paramsBeanList = JsonUtils.fromJsonString(configParams,
                    new TypeToken<ArrayList<ParamsBean>>() {
                    });
            if (paramsBeanList != null) {
                paramsMap = convertToMap(paramsBeanList);
            }
        }
        return paramsMap;
    }

    public long getTimestamp() {
        // 0 means no config has been saved, or saveConfig was last called with null.
        return sharedPreferences.getLong(timestampKey, 0);
    }

    public void clearConfig() {
        // Clears the whole preferences file, which also removes the download id and APK name that
        // ApkDownloader keeps there.
        sharedPreferences.edit().clear().commit();
    }

    public void saveConfig(ConfigBean configBean) {
        if (null == configBean) {
            // Null resets both values to the same defaults the readers fall back to when nothing
            // was stored.
            saveConfigMsg("");
            saveTimestamp(0);
        } else {
            String dataStr = JsonUtils.toJson2(configBean.getData());
            saveConfigMsg(dataStr);
            saveTimestamp(configBean.getTimestamp());
        }
    }

    public void saveConfigMsg(String configMsg) {
        sharedPreferences.edit().putString(configMsgKey, configMsg).commit();
    }

    public void saveTimestamp(long timestamp) {
        sharedPreferences.edit().putLong(timestampKey, timestamp).commit();
    }
}
