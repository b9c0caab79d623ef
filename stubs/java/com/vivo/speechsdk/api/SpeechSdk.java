// Stand-in for the vivo speech SDK (com.vivo.speechsdk), which is not available here: the process-wide SDK
// initialisation. It keeps the application context for the engines; the parameters (device and app details) are
// taken as given, and with no credentials to check, init always succeeds.
package com.vivo.speechsdk.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SpeechSdk {
    private static volatile Context appContext;

    public static boolean isInit() {
        return appContext != null;
    }

    public static void init(Context context, SdkParams params, InitListener listener) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        if (listener != null) listener.onSuccess();
    }

    /** The context given to {@link #init}, or null before it; the engines work with it. */
    public static Context getContext() {
        return appContext;
    }

    public static class SdkParams {
        private final Map<String, Object> values;

        SdkParams(Map<String, Object> values) {
            this.values = values;
        }

        public static class Builder {
            private final Map<String, Object> values = new HashMap<>();

            public Builder withVaid(String vaid) {
                return add("vaid", vaid);
            }

            public Builder withModel(String model) {
                return add("model", model);
            }

            public Builder withSysVer(String sysVer) {
                return add("sys_ver", sysVer);
            }

            public Builder withAppVer(String appVer) {
                return add("app_ver", appVer);
            }

            public Builder withProduct(String product) {
                return add("product", product);
            }

            public Builder withAnVer(String anVer) {
                return add("an_ver", anVer);
            }

            public Builder withPkg(String pkg) {
                return add("pkg", pkg);
            }

            public Builder withNetEnable(boolean enable) {
                return add("net_enable", enable);
            }

            public Builder withDebugEnable(boolean enable) {
                return add("debug_enable", enable);
            }

            public Builder add(String key, Object value) {
                values.put(key, value);
                return this;
            }

            public SdkParams build() {
                return new SdkParams(new HashMap<>(values));
            }
        }
    }
}
