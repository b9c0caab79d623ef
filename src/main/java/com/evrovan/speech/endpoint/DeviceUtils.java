package com.evrovan.speech.endpoint;

import android.os.Build;

/**
 * The device the recogniser runs on.
 */
public class DeviceUtils {
    public static class DeviceInfo {
        public static String getModel() {
            return Build.MODEL;
        }
    }
}
