/*
 * Sends the phone and password to /Backup/RestoreDict and hands the reply to a callback typed for
 * RestoreBean.
 */
package task;

import com.wellelor.input_sogou.bean.RestoreBean;

import http.RequestCallback;

/**
 * Fetches the backed-up dictionary zip (Base64 in "setting").
 */
public class RestoreDictTask extends BackupTask<RestoreBean> {

    public RestoreDictTask(RequestCallback<RestoreBean> callback, String phone, String passwd) {
        // A null file means getParams sends only Phone and Passwd.
        super(callback, null, phone, passwd);
    }

    @Override
    public String getPath() {
        return "/Backup/RestoreDict";
    }
}
