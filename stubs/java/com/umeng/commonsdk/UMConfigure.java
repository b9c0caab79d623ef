// Stand-in for the analytics SDK's UMConfigure (com.umeng.*, not on Maven Central): init only
// records that analytics were set up, which the app does after the user's consent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static boolean initialized;

    public static void init(Context context, String appkey, String channelName, int deviceType, String pushSecret) {
        initialized = true;
    }

    public static boolean isInit() {
        return initialized;
    }
}
