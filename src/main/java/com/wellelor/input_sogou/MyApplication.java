package com.wellelor.input_sogou;

import android.app.Application;

import com.wellelor.input_sogou.utlis.CrashHandler;

/**
 * Starts the crash log (CrashHandler), which the About screen uploads.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashHandler.getInstance().init(this);
    }

}
