/*
 * Device and environment queries for the input method. Model checks compare Build.MODEL with fixed
 * names, ignoring letter case. Screen-reader checks search the enabled accessibility services
 * setting for known service component names. getVoiceBackStatus first compares the companion
 * package's certificate fingerprint with this app's own, using getSignatureSha1 and
 * bytesToHexWithColons, and only then searches the same setting for service names supplied by
 * string resources. The remaining helpers format bytes as hex, resolve a resource string through
 * AesCipherUtil and scan network states.
 */
package com.wellelor.input_sogou.utlis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.net.AesCipherUtil;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class DeviceUtils {
    /**
     * These intent extra keys and action names are plain strings; a sender and its receiver must
     * use the same constant for a broadcast or extra to match.
     */
    public static final String EXTRA_SW_TYPE = "sw_type";
    public static final String EXTRA_CONTROL_KEY_ARRAY = "control_key_array";

    public static final String EXTRA_KEY_CODE = "key_code";

    public static final String EXTRA_HARD_KEYBOARD_EDITING_STATE = "hard_keyboard_editing_state";
    public static final String EXTRA_EXPLORATION_STATE = "exploration_state";

    public static final String EXTRA_VOICE_INPUT_VIEW_OPEN = "voice_input_view_is_open";
    public static final String ACTION_CONTROL_KEY_EVENT = "com.wellelor.action.CONTROL_KEY_EVENT";
    public static final String ACTION_TOUCH_EXPLORATION = "com.wellelor.action.TOUCH_EXPLORATION";
    public static final String ACTION_KEY_DOUBLE_PRESSED = "com.wellelor.action.KEY_DOUBLE_PRESSED";
    public static final String ACTION_KEY_VOICE_INPUT_VIEW_STATE = "com.wellelor.action.KEY_VOICE_INPUT_VIEW_STATE";

    public static final String EXTRA_CONTROL_KEY_EVENT = "control_key_event";
    public static final String ACTION_QUICK_SEND = "com.wellelor.action.QUICK_SEND";
    public static final String VOICEBACK_PACKAGE = "com.wellelor.voiceback";
    public static final int DEFAULT_INT_VALUE = 0;

    /**
     * 判断当前设备是否为 F2 系列或者 Angelcare 设备
     * @return true: 是，false: 否
     */
    public static boolean isSpecialOrAngelcareDevice() {
        // Unlike isSpecialDevice, this check does not include SM-W2018.
        return isF2SeriesDevice() || isAngelcareDevice();
    }

    /**
     * 判断当前设备是否为 Angelcare 设备
     * @return true: 是，false: 否
     */
    public static boolean isAngelcareDevice() {
        return "angelcare K1".equalsIgnoreCase(Build.MODEL);
    }

    /**
     * 判断当前设备是否为 F2 系列设备
     * @return true: 是，false: 否
     */
    public static boolean isF2SeriesDevice() {
        // The match is exact apart from letter case, so a model name with extra spaces or a suffix
        // does not count.
        return Build.MODEL.equalsIgnoreCase("F21 Pro+")
                || Build.MODEL.equalsIgnoreCase("F22 Pro")
                || Build.MODEL.equalsIgnoreCase("Qin F25");
    }

    /**
     * 始终返回 false
     */
    public static boolean isFeatureDisabled(Context context) {
        return false;
    }

    /**
     * 判断当前设备是否为特定设备(F2/Angelcare/SM-W2018)
     *
     * @return true: 是，false: 否
     */
    public static boolean isSpecialDevice() {
        // Matches every model accepted by isSpecialOrAngelcareDevice, plus SM-W2018.
        if (isF2SeriesDevice() || isAngelcareDevice() || Build.MODEL.equalsIgnoreCase("SM-W2018")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断当前设备是否为 Angelcare 设备
     *
     * @return true: 是，false: 否
     */

    public static boolean isAngelcareModelOnly() {
        return isAngelcareDevice();
    }

    /**
     * 检查是否有已知的读屏辅助服务已启用
     *
     * @param context     上下文
     * @return true: 是，false: 否
     */
    public static boolean isScreenReaderActive(ImeService context) {
        // The setting holds the enabled service component names as one string; when it is absent
        // the result is null, which is treated as no screen reader.
        String serviceSettings = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (serviceSettings == null) {
            return false;
        }
        // The setting and every candidate are lowercased, so matching ignores case. contains()
        // matches substrings, which is why most services are listed in both their full class form
        // and the shortened form that starts with a dot.
        String lowerCaseSerives = serviceSettings.toLowerCase();
        // The first two candidates come from string resources; a hit on any single candidate
        // returns true.
        return lowerCaseSerives.contains(context.getString(R.string.boy_service_str).toLowerCase())
                || lowerCaseSerives.contains(context.getString(R.string.boy_service_str2).toLowerCase())
                || lowerCaseSerives.contains("com.google.android.marvin.talkback/com.google.android.marvin.talkback.TalkBackService".toLowerCase())
                || lowerCaseSerives.contains("com.google.android.marvin.talkback/.talkbackservice")
                || lowerCaseSerives.contains("com.dianming.phoneapp/com.dianming.phoneapp.MyAccessibilityService".toLowerCase())
                || lowerCaseSerives.contains("com.dianming.phoneapp/.myaccessibilityservice")
                || lowerCaseSerives.contains("com.nirenr.talkman/com.nirenr.talkman.TalkManAccessibilityService".toLowerCase())
                || lowerCaseSerives.contains("com.nirenr.talkman/.talkmanaccessibilityservice")
                || lowerCaseSerives.contains("com.android.tback/net.tatans.soundback.soundbackservice".toLowerCase())
                || lowerCaseSerives.contains("com.android.tback/.soundbackservice")
                || lowerCaseSerives.contains("screenreader_huawei")
                || lowerCaseSerives.contains("com.wellelor.screenreader_hihonor")
                || lowerCaseSerives.contains("com.aaa.xzhd.xzreader.voiceback");
    }


    /**
     * Returns 1 only when three things hold: the companion package is installed, it is signed with
     * the same certificate as this app, and one of the two resource-named services appears in the
     * enabled list. Every other case returns -1. For example, a companion signed with a different
     * certificate gives -1 without reading the settings.
     */
    public static int getVoiceBackStatus(Context context) {
        String targetAppSign = getSignatureSha1(context, VOICEBACK_PACKAGE);
        // This app's own certificate is read only when the companion is installed.
        if (TextUtils.isEmpty(targetAppSign) || !targetAppSign.equals(getSignatureSha1(context, context.getPackageName()))) {
            return -1;
        } else {
            // Unlike isScreenReaderActive, this search uses case-sensitive indexOf on the raw
            // setting.
            String str = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (str == null) {
                System.out.println("str is null");
                return -1;
            } else {
                int talkbackStrIndex = str.indexOf(context.getString(R.string.boy_service_str));
                int voiceBackStrIndex = str.indexOf(context.getString(R.string.boy_service_str2));
                if (talkbackStrIndex < 0 && voiceBackStrIndex < 0) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }
    }

    /**
     * 获取指定包名的签名SHA-1
     *
     * @param context            上下文
     * @param targetAppPackName  包名
     * @return 签名SHA-1字符串
     */
    public static String getSignatureSha1(Context context, String targetAppPackName) {
        // Returns null when the package is not found. It also returns null when the digest step
        // throws, because hexString then stays null.
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = pm.getPackageInfo(targetAppPackName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        // Only the first signing certificate is read, so a package with several signers is
        // identified by its first one.
        byte[] cert = packageInfo.signatures[0].toByteArray();
        ByteArrayInputStream input = new ByteArrayInputStream(cert);
        CertificateFactory cf = null;
        try {
            cf = CertificateFactory.getInstance("X509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        X509Certificate c = null;
        try {
            c = (X509Certificate) cf.generateCertificate(input);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        String hexString = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            // The digest covers the full encoded certificate, not only its key. The 20-byte SHA-1
            // result becomes 59 characters: 20 hex pairs and 19 colons.
            byte[] publicKey = md.digest(c.getEncoded());
            hexString = bytesToHexWithColons(publicKey);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (CertificateEncodingException e) {
            e.printStackTrace();
        }
        return hexString;
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so only the last two characters are kept,
     * and single digits are zero-padded. Example: {0x05, (byte) 0xAB} gives "5" and "ffffffab",
     * which become "05" and "AB", joined as "05:AB". An empty array gives an empty string.
     */
    public static String bytesToHexWithColons(byte[] bytes) {
        StringBuilder buffer = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            String hexString = Integer.toHexString(bytes[i]);
            int length = hexString.length();
            if (length == 1) {
                hexString = "0" + hexString;
            }
            if (length > 2) {
                hexString = hexString.substring(length - 2, length);
            }
            buffer.append(hexString.toUpperCase());
            if (i < bytes.length - 1) {
                buffer.append(':');
            }
        }
        return buffer.toString();
    }
    
    /**
     * Delegates entirely to AesCipherUtil.decryptResourceString; the result is whatever that call
     * returns for the given resource id.
     */
    public static String getStringById(Context context, int resourceId){
        return AesCipherUtil.decryptResourceString(context, resourceId);
    }
    
    /**
     * Masking with 255 prevents sign extension, and the output stays lowercase. The separator
     * follows every byte, including the last: {0x0F, (byte) 0xA0} with "-" gives "0f-a0-".
     */
    public static String bytesToHexWithSeparator(byte[] bytes, String separator) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            String hexString = Integer.toHexString(b & 255);
            if (hexString.length() == 1) {
                sb.append("0");
            }
            sb.append(hexString);
            sb.append(separator);
        }
        return sb.toString();
    }

    /**
     * 判断网络是否连接可用
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            // Returns true at the first network in the CONNECTED state, so one connected interface
            // is enough. A missing manager or a null array gives false.
            NetworkInfo[] allNetworkInfo = manager.getAllNetworkInfo();
            if (allNetworkInfo != null) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

}
