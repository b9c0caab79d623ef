package u0;

import java.util.HashMap;

/**
 * Told the remote config entries each time new ones are saved.
 */
public interface ConfigListener {
    void onConfigChanged(HashMap<String, Object> config);
}
