package task;

import com.wellelor.input_sogou.bean.LoginResultBean;

import http.RequestCallback;

/**
 * Asks for the time of the last settings backup.
 */
public class DownloadSettingTask extends BackupTask<LoginResultBean> {

    public DownloadSettingTask(RequestCallback<LoginResultBean> callback, String phone, String passwd) {
        super(callback, null, phone, passwd);
    }

    @Override
    public String getPath() {
        return "/Backup/DownloadSetting";
    }
}
