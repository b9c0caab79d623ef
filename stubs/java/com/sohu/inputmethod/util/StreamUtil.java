// Stand-in for the vendor SDK's stream helper (com.sohu.inputmethod.util).
package com.sohu.inputmethod.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {
    /** Closes quietly; null is ignored. */
    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
