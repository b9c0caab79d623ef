package http;

import com.wellelor.input_sogou.bean.SimpleMessageBean;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the gzipped crash log, identified by a code (the user's phone or a random code) that the
 * user can give to support.
 */
public class UploadLogRequest extends BaseRequest<SimpleMessageBean> {
    private final File logFile;
    private final String code;

    public UploadLogRequest(RequestCallback<SimpleMessageBean> callback, File logFile, String code) {
        super(callback);
        this.logFile = logFile;
        this.code = code;
    }

    @Override
    public String getPath() {
        return "/Log/Upload";
    }

    @Override
    public Map<String, Object> getParams() throws IOException {
        Map<String, Object> params = new HashMap<>();
        params.put("Code", code);
        params.put("File", encodeFile(logFile));
        return params;
    }
}
