/*
 * Decrypts and encrypts data with AES in ECB mode with PKCS5 padding, using either the key string
 * from BaoyiJniLib.getExternalKey() or a key the caller supplies. The string helpers Base64-decode
 * their input, decrypt it through decryptBytes and rebuild a String from the bytes. The byte and
 * stream methods feed the cipher 1024 bytes at a time with update and finish the last piece with
 * doFinal, so the padding is added or stripped exactly once. Every method builds its own Cipher,
 * so calls share no cipher state, and results come back in a ByteArrayOutputStream.
 */
package app.net;

import android.content.Context;
import android.util.Base64;

import com.wellelor.jni.BaoyiJniLib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AesCipherUtil {

    public static String decryptResourceString(Context context, int resId) {
        // Base64 decoding runs before the try, so malformed Base64 throws IllegalArgumentException
        // to the caller instead of yielding null; only decryption failures, such as a wrong key or
        // bad padding, return null.
        byte[] cipherText = Base64.decode(context.getResources().getString(resId).getBytes(), Base64.DEFAULT);
        try {
            ByteArrayOutputStream out = decryptBytes(cipherText);
            // new String uses the platform default charset, which is UTF-8 on Android, to rebuild
            // the text.
            String str = new String(out.toByteArray());
            out.close();
            return str;
        } catch (Exception e) {
            return null;
        }
    }

    public static String decryptString(Context context, String strText) {
        // Same path as decryptResourceString, but the Base64 text is passed in directly.
        byte[] intArrays = Base64.decode(strText.getBytes(), Base64.DEFAULT);
        try {
            ByteArrayOutputStream out = decryptBytes(intArrays);
            String str = new String(out.toByteArray());
            out.close();
            return str;
        } catch (Exception e) {
            return null;
        }
    }


    public static ByteArrayOutputStream decryptBytes(byte[] bis) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream(32 * 1024);
        // The key string becomes bytes in the default charset; AES accepts only 16, 24 or 32 key
        // bytes, so any other length makes init throw.
        SecretKey key = new SecretKeySpec(BaoyiJniLib.getExternalKey().getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        int buffleLen = 1024;
        int allByteNum = bis.length;
        int offset = 0;
        int resInt = 0;
        // Example with 2500 bytes: update handles bytes 0–1023 and 1024–2047, then doFinal handles
        // the last 452. Empty input skips the loop, so doFinal never runs and an empty stream is
        // returned.
        while (offset < allByteNum) {
            if (allByteNum - offset <= buffleLen) {//如果不大于缓冲区大小了，直接解密输出
                resInt = allByteNum - offset;
                // doFinal must see the final bytes so the padding is checked and removed; input
                // whose length is not a multiple of 16 fails here.
                byte[] outByteBuffle = cipher.doFinal(bis, offset, resInt);
                out.write(outByteBuffle);
                break;
            }
            // While decrypting, update may hold back the last block it has seen, so output can lag
            // input by up to 16 bytes until doFinal.
            byte[] outByteBuffle = cipher.update(bis, offset, buffleLen);
            out.write(outByteBuffle);
            offset += buffleLen;
        }
        return out;
    }

    public static ByteArrayOutputStream decryptBytesWithKey(byte[] bis, String key) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream(32 * 1024);
        // Same chunked loop as decryptBytes, but the key bytes come from the caller's string in
        // the default charset.
        SecretKey secretKey = new SecretKeySpec(key.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey);
        int buffleLen = 1024;
        int allByteNum = bis.length;
        int offset = 0;
        int resInt = 0;
        while (offset < allByteNum) {
            if (allByteNum - offset <= buffleLen) {//如果不大于缓冲区大小了，直接解密输出
                resInt = allByteNum - offset;
                byte[] outByteBuffle = cipher.doFinal(bis, offset, resInt);
                out.write(outByteBuffle);
                break;
            }
            byte[] outByteBuffle = cipher.update(bis, offset, buffleLen);
            out.write(outByteBuffle);
            offset += buffleLen;
        }
        return out;
    }

    public static ByteArrayOutputStream decryptStream(InputStream inputStream)
            throws Exception {
        // Delegates with the same external key bytes that decryptBytes uses.
        return AesCipherUtil.decryptStreamWithKey(inputStream, BaoyiJniLib.getExternalKey().getBytes());
    }

    public static ByteArrayOutputStream decryptStreamWithKey(InputStream inputStream, byte[] shareKey)
            throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream(32 * 1024);
        /** 设置密钥 */
        Key sk = new SecretKeySpec(shareKey, "AES");
        /** 获得密码对象 */
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, sk);
        int buffleLen = 1024;// 设置输入缓冲区大小
        byte[] bisBuffle = new byte[buffleLen];// 设置输入缓冲区
        byte[] bisBuffle1 = new byte[buffleLen];// 设置输入缓冲区
        // An empty stream returns -1 here, so the loop is skipped and the result is an empty
        // stream.
        int resInt = inputStream.read(bisBuffle);
        while (resInt != -1) {
            // 预读下一块，用于判断当前块是否为最后一块
            int nextInt = inputStream.read(bisBuffle1);
            // Example, a 2048-byte stream read in full pieces: the first pass updates piece one
            // and moves piece two forward; the second pass gets -1 from the look-ahead and calls
            // doFinal on piece two. Any read shorter than 1024 bytes is also treated as the last
            // piece.
            if (resInt < buffleLen || nextInt == -1) {//如果小于缓冲区大小或已读完
                byte[] outByteBuffle = cipher.doFinal(bisBuffle, 0, resInt);
                out.write(outByteBuffle);
                break;
            }
            // update takes the whole buffer, and this line is reached only when resInt is 1024.
            byte[] outByteBuffle = cipher.update(bisBuffle);
            out.write(outByteBuffle);
            // Only nextInt bytes are copied; resInt keeps the true length, so the next doFinal
            // reads no stale bytes past it.
            System.arraycopy(bisBuffle1, 0, bisBuffle, 0, nextInt);
            resInt = nextInt;
        }
        return out;
    }

    public static ByteArrayOutputStream encryptBytes(byte[] bis)
            throws Exception {
        return AesCipherUtil.encryptBytesWithKey(bis, BaoyiJniLib.getExternalKey().getBytes());
    }

    public static ByteArrayOutputStream encryptBytesWithKey(byte[] bis, byte[] shareKey)
            throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream(32 * 1024);
        /** 设置密钥 */
        Key sk = new SecretKeySpec(shareKey, "AES");
        /** 获得密码对象 */
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, sk);
        int buffleLen = 1024;
        int allByteNum = bis.length;
        int offset = 0;
        int resInt = 0;
        // Ciphertext is the input rounded up to the next multiple of 16, with a full block added
        // when the input is already aligned: 20 bytes give 32, 32 give 48. Empty input skips the
        // loop and returns an empty stream, not a padding block.
        while (offset < allByteNum) {
            if (allByteNum - offset <= buffleLen) {//如果不大于缓冲区大小了，直接加密输出
                resInt = allByteNum - offset;
                byte[] outByteBuffle = cipher.doFinal(bis, offset, resInt);
                out.write(outByteBuffle);
                break;
            }
            byte[] outByteBuffle = cipher.update(bis, offset, buffleLen);
            out.write(outByteBuffle);
            offset += buffleLen;
        }
        return out;
    }

}
