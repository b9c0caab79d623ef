/*
 * Holds a Context and the preferences key under which ApkDownloader saves the APK file name.
 */
package app.params;

import android.content.Context;

public class ApkNameHolder {

    public Context context;
    public static final String apkNameKey = "apk_name";

    public ApkNameHolder(Context context) {
        this.context = context;
    }
}
