// Stand-in for the native key library (com.wellelor.jni). It holds no key: getExternalKey returns
// an empty string, so AesCipherUtil cannot build a cipher and the encrypted resource strings stay
// undecoded (decryptResourceString returns null).
package com.wellelor.jni;

public class BaoyiJniLib {

    public static String getExternalKey() {
        return "";
    }
}
