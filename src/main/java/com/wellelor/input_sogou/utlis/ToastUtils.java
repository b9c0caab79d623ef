/*
 * Shows short toasts from any thread. On the main looper the toast is shown at once; otherwise it
 * is posted to a main-looper Handler and shown later. The resource-id variants resolve the string
 * on the calling thread, then take the same path.
 */
package com.wellelor.input_sogou.utlis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短提示工具。show 与 showToast 相同；从其他线程调用时转到主线程显示。
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        showToast(context, text);
    }

    public static void showToast(final Context context, final String text) {
        // A Toast needs a looper thread to be made and shown, so calls from worker threads are
        // moved to the main thread rather than shown in place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showToast(Context context, int resId) {
        showToast(context, context.getString(resId));
    }

    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }
}
