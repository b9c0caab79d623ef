// Stand-in for the vendor engine interface (com.sohu.inputmethod.engine): the cloud dictionary values the HTTP client records.
package com.sohu.inputmethod.engine;

public class IMEInterface {
    public static String mCloudExtraDictVersion = "";
    public static int mCloudDownLen = 0;
}
