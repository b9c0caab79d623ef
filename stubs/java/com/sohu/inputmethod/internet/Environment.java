// Stand-in for the vendor SDK's environment holder (com.sohu.inputmethod.internet.Environment): the app's data paths
// the speech, dictionary and upload code use, network state and free storage.
package com.sohu.inputmethod.internet;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;

public class Environment {
    private static final String FILES = "/data/data/com.wellelor.input_sogou/files/";

    public static final String VOICE_RECOGNIZER_DEBUG_PATH = FILES + "voice/debug/";
    public static final String VOICE_RAW_PATH = FILES + "voice/raw/";
    public static final String CELL_CATE_MESSAGE_FILE_PATH = FILES + "dict/cell_cate_message.json";
    public static final String CELL_PRO_MESSAGE_FILE_PATH = FILES + "dict/cell_pro_message.json";
    public static final String CELL_CATE_LIST_FILE_PATH = FILES + "dict/cell_cate_list.json";
    public static final String DIMPRODUCT_UPLOAD_FILE = FILES + "upload/dim/";
    public static final String HW_DATA_UPLOAD_FILE = FILES + "upload/hw/";
    public static final String FLX_INTERNAL_TEMPLATE_STORE_PATH = FILES + "flx/";
    public static final String FLX_WHITE_LIST_FILE = "white_list";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Free bytes of the shared storage. */
    public static long getSDCardFreeSize() {
        try {
            StatFs stat = new StatFs(android.os.Environment.getExternalStorageDirectory().getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }
}
