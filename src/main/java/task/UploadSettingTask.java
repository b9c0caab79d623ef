package task;

import com.wellelor.input_sogou.bean.LoginResultBean;

import java.io.File;

import http.RequestCallback;

/**
 * Uploads the settings zip; the reply holds the new backup time.
 */
public class UploadSettingTask extends BackupTask<LoginResultBean> {

    public UploadSettingTask(RequestCallback<LoginResultBean> callback, File file, String phone, String passwd) {
        super(callback, file, phone, passwd);
    }

    @Override
    public String getPath() {
        return "/Backup/UploadSetting";
    }
}
