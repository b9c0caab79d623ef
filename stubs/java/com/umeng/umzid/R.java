// Stand-in for the R class of the analytics SDK's umzid module (com.umeng.*, not on Maven
// Central). Library R fields carry the app's merged ids, so they point at the app's own R.
package com.umeng.umzid;

public final class R {
    public static final class string {
        public static final int app_name = com.wellelor.input_sogou.R.string.app_name;
    }
}
