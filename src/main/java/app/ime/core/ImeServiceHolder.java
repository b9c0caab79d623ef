/*
 * Keeps one process-wide instance, created on the first call; the service passed on later calls is
 * ignored, and the constructor stores nothing.
 */
package app.ime.core;

import com.wellelor.input_sogou.service.ImeService;

public class ImeServiceHolder {

    public static ImeServiceHolder instance;

    public static ImeServiceHolder getInstance(ImeService service) {
        if (instance == null) {
            instance = new ImeServiceHolder(service);
        }
        return instance;
    }
    public ImeServiceHolder(ImeService imeService) {
    }
}
