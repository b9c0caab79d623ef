// Stand-in for the vendor SDK's settings holder (com.sohu.inputmethod.settings): the values the speech and
// network code read, kept in the app's default SharedPreferences.
package com.sohu.inputmethod.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

public class SettingManager {
    private static final String KEY_SPEECH_AREA = "setting_manager_speech_area_index";
    private static final String KEY_AGC = "setting_manager_enable_agc";

    private static SettingManager instance;
    private final Context context;
    private final SharedPreferences prefs;

    private SettingManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public static synchronized SettingManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingManager(context);
        }
        return instance;
    }

    /** The network permission of the voice features; KeyboardView and VoiceCandidateView write it true. */
    public boolean isAutoUpdateAlive() {
        return prefs.getBoolean(context.getString(com.sohu.inputmethod.sdk.base.R.string.pref_auto_update_alive), false);
    }

    /** 0 Mandarin, 1 English, 2 Cantonese, 3 Chinese to English. */
    public int getSpeechAreaIndex() {
        return prefs.getInt(KEY_SPEECH_AREA, 0);
    }

    public void setSpeechAreaIndex(int index, boolean notify, boolean apply) {
        save(prefs.edit().putInt(KEY_SPEECH_AREA, index), apply);
    }

    public boolean getIsEnableAgc() {
        return prefs.getBoolean(KEY_AGC, false);
    }

    public void setIsEnableAgc(boolean enable, boolean notify, boolean apply) {
        save(prefs.edit().putBoolean(KEY_AGC, enable), apply);
    }

    public String getAndroidID() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public String getChannel() {
        return "default";
    }

    public String getVersionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private static void save(SharedPreferences.Editor editor, boolean apply) {
        if (apply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
