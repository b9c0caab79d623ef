// Stand-in for the vendor engine's crash tracing (com.sohu.inputmethod.engine): where the native core would write its logs.
// The stand-in engine has no native core, so these files exist only if something else writes them.
package com.sohu.inputmethod.engine;

public class ErrorTrace {
    public static final String NATIVE_CRASH_LOG_PATH = "/data/data/com.wellelor.input_sogou/files/log/native_crash.log";
    public static final String CORE_LOG_MINIFILE_PATH = "/data/data/com.wellelor.input_sogou/files/log/core_mini.log";
}
