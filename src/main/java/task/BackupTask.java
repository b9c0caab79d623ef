package task;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import http.BaseRequest;
import http.RequestCallback;

/**
 * A cloud backup call: it signs in with the user's phone and password and, for uploads, sends the
 * zip as Base64 in "File".
 */
public abstract class BackupTask<T> extends BaseRequest<T> {
    private final String phone;
    private final String passwd;
    private final File file;

    public BackupTask(RequestCallback<T> callback, File file, String phone, String passwd) {
        super(callback);
        this.file = file;
        this.phone = phone;
        this.passwd = passwd;
    }

    @Override
    public Map<String, Object> getParams() throws IOException {
        Map<String, Object> params = new HashMap<>();
        params.put("Phone", phone);
        params.put("Passwd", passwd);
        if (file != null) {
            params.put("File", encodeFile(file));
        }
        return params;
    }
}
