package task;

import com.wellelor.input_sogou.bean.LoginResultBean;

import http.RequestCallback;

/**
 * Signs in to the backup account; the reply holds the time of the last dictionary backup.
 */
public class LoginTask extends BackupTask<LoginResultBean> {

    public LoginTask(RequestCallback<LoginResultBean> callback, String phone, String passwd) {
        super(callback, null, phone, passwd);
    }

    @Override
    public String getPath() {
        return "/Backup/Login";
    }
}
