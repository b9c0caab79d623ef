package task;

import com.wellelor.input_sogou.bean.LoginResultBean;

import java.io.File;

import http.RequestCallback;

/**
 * Uploads the user dictionary zip; the reply holds the new backup time.
 */
public class UploadDictTask extends BackupTask<LoginResultBean> {

    public UploadDictTask(RequestCallback<LoginResultBean> callback, File file, String phone, String passwd) {
        super(callback, file, phone, passwd);
    }

    @Override
    public String getPath() {
        return "/Backup/UploadDict";
    }
}
