package com.wellelor.input_sogou;

import android.app.Application;

/**
 * Adds nothing beyond the platform's default application startup.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }

}
