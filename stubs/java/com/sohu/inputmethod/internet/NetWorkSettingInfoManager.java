// Stand-in for the vendor SDK's network settings holder (com.sohu.inputmethod.internet.NetWorkSettingInfoManager):
// only what the speech session calls. The vendor's request encryption cannot be had; the stand-in sends the data
// Base64-encoded, and the stand-in server reads it as such.
package com.sohu.inputmethod.internet;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class NetWorkSettingInfoManager {
    public static String getEncryptData(String data) {
        if (data == null) {
            return "";
        }
        return Base64.encodeToString(data.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
