/*
 * Reads the device's screen size, the heights of the system bars, and converts dp to pixels. Width
 * and height, and their display aliases, all go through getRealMetrics, which builds fresh metrics
 * on each call. Bar heights are platform dimension resources looked up by name, and are 0 when the
 * platform has no such resource. getUsableHeight subtracts both bar heights from the full screen
 * height.
 */
package com.wellelor.input_sogou.utlis;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具。宽、高都指当前方向下整块屏幕的像素宽、高；display 与 screen 同义，
 * dip2px、dp2px、dpToPx 同义。
 */
public class ScreenUtils {

    /**
     * Real metrics of the default display cover the whole panel, including areas behind system
     * bars. The fallback copies the resource metrics with setTo, so a caller may change the
     * returned object without touching the shared resource metrics.
     */
    public static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics.setTo(context.getResources().getDisplayMetrics());
        }
        return metrics;
    }

    public static int getScreenWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    public static int getDisplayWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getDisplayHeight(Context context) {
        return getScreenHeight(context);
    }

    /**
     * 屏幕高度减去状态栏与导航栏。
     */
    public static int getUsableHeight(Context context) {
        // For example, a 2400 px screen with an 80 px status bar and a 126 px navigation bar gives
        // 2400 - 80 - 126 = 2194.
        return getScreenHeight(context) - getStatusBarHeight(context) - getNavigationBarHeight(context);
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    /**
     * 屏幕底部被系统占用的高度，即导航栏高度。
     */
    public static int getBottomInset(Context context) {
        return getNavigationBarHeight(context);
    }

    public static int getSystemDimension(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, and that case returns 0 instead of throwing
        // from getDimensionPixelSize.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel: 10 dp at density
        // 2.75 is 27.5, plus 0.5 is 28.0, which gives 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, int dp) {
        return dp2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
