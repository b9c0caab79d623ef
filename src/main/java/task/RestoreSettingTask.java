/*
 * Sends the phone and password to /Backup/RestoreSetting and hands the reply to a callback typed
 * for RestoreBean.
 */
package task;

import com.wellelor.input_sogou.bean.RestoreBean;

import http.RequestCallback;

/**
 * Fetches the backed-up settings zip (Base64 in "setting").
 */
public class RestoreSettingTask extends BackupTask<RestoreBean> {

    public RestoreSettingTask(RequestCallback<RestoreBean> callback, String phone, String passwd) {
        // A null file means getParams sends only Phone and Passwd, with no File entry.
        super(callback, null, phone, passwd);
    }

    @Override
    public String getPath() {
        return "/Backup/RestoreSetting";
    }
}
