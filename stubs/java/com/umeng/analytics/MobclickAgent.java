// Stand-in for the analytics SDK's MobclickAgent (com.umeng.*, not on Maven Central): it sends
// nothing anywhere; it keeps the page mode and the page being shown, and drops events until
// UMConfigure.init has been called (the user agreed to analytics).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class MobclickAgent {

    public enum PageMode {
        MANUAL
    }

    private static PageMode pageMode;
    private static String currentPage;

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void onPageStart(String page) {
        currentPage = page;
    }

    public static void onPageEnd(String page) {
        if (page != null && page.equals(currentPage)) {
            currentPage = null;
        }
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> values) {
        if (UMConfigure.isInit()) {
            Log.d("MobclickAgent", "event " + eventId + " " + values);
        }
    }
}
