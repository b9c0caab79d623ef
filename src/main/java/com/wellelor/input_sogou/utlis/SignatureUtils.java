/*
 * Fingerprints an installed package's signing certificates. The signatures are fetched from the
 * package manager, each is hashed with MD5 into lowercase hex, and the hashes are joined in the
 * order returned. Missing names, unknown packages and hash failures yield null or an empty string
 * rather than exceptions.
 */
package com.wellelor.input_sogou.utlis;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;

public class SignatureUtils {

    /**
     * 字节签名 转换为md5字符串
     *
     * @param bin 字节签名
     * @return 32位md5字符串
     */
    public static String md5Hex(final byte[] bin) {
        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            final MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bin);
            final byte[] digest = md5.digest();
            final char[] encodeStr = new char[digest.length * 2];
            int k = 0;
            for (byte b : digest) {
                // The byte is sign-extended to int, and masking with 0xf keeps one nibble, high
                // nibble first: byte 0xA3 gives "a3". A 16-byte digest yields 32 characters.
                encodeStr[k++] = hexDigits[b >>> 4 & 0xf];
                encodeStr[k++] = hexDigits[b & 0xf];
            }
            return new String(encodeStr);
        } catch (final Exception e) {
            return "";
        }
    }

    /**
     * 获取appPackageName的签名
     *
     * @param context         上下文
     * @param appPackageName 包名
     * @return 签名
     */
    public static Signature[] getSignatures(final Context context, final String appPackageName) {
        if (!TextUtils.isEmpty(appPackageName)) {
            final PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(appPackageName, PackageManager.GET_SIGNATURES);
                if (packageInfo != null) {
                    // Null is returned for an empty name, an uninstalled package or absent package
                    // info.
                    return packageInfo.signatures;
                }
            } catch (PackageManager.NameNotFoundException ignored) {

            }
        }
        return null;
    }


    /**
     * 获取签名信息的md5字符串
     */
    public static String getSignaturesMd5(Context context, String appPackageName) {

        StringBuilder signSB = new StringBuilder();
        Signature[] sigArr = SignatureUtils.getSignatures(context, appPackageName);
        if (sigArr != null && sigArr.length > 0) {
            for (Signature signature : sigArr) {
                // Each signature adds 32 characters, so two signatures give a 64-character string.
                // No signatures give an empty string.
                signSB.append(SignatureUtils.md5Hex(signature.toByteArray()));
            }
        }

        return signSB.toString();
    }
}
