package http;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * One call to the account server: the path it posts to, its JSON body and the callback whose type
 * argument is the type of the reply's Data.
 */
public abstract class BaseRequest<T> {
    public final RequestCallback<T> callback;

    public BaseRequest(RequestCallback<T> callback) {
        this.callback = callback;
    }

    /** The path on the server, e.g. "/Backup/Login". */
    public abstract String getPath();

    /** The JSON body's fields. */
    public abstract Map<String, Object> getParams() throws IOException;

    /** The type of the reply's Data: the callback's type argument. */
    public Type getResultType() {
        Type type = callback.getClass().getGenericSuperclass();
        while (type instanceof Class && !RequestCallback.class.equals(type)) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }

    /** A file's bytes as Base64, the form the server takes uploaded files in. */
    public static String encodeFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return Base64.encodeToString(bytes, 0, read, Base64.NO_WRAP);
        } finally {
            in.close();
        }
    }
}
