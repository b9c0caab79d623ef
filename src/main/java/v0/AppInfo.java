package v0;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed build's own details.
 */
public class AppInfo {

    /** The package's version code, 0 when the package manager cannot tell it. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
