/*
 * Reads speech settings from another app's settings content provider, where each setting is a row
 * with name and value columns. Every getter queries the rows whose name equals one key, takes the
 * value column of the first row and closes the cursor. It falls back to a default when there is no
 * provider, no row or an exception, and converts the string as that getter needs. No state is
 * kept, so each call costs one provider query.
 */
package com.wellelor.input_sogou.utlis;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 配置数据库工具类
 */

public class SettingsProviderUtils {
    /**
     * Content URI of the settings table. ContentResolver.query returns a null cursor for an
     * unknown authority, which leaves each getter at its default.
     */
    public static final String SETTINGS_URI = "content://com.wellelor.voiceback.BaoyiProvider/settings";
    /**
     * Setting names matched against the name column.
     */
    public static final String SETTING_JNI_STATUS = "jni_status";

    public static final String SETTING_TTS_ENGINE = "tts_engine";
    public static final String SETTING_USE_ACCESSIBILITY_STREAM = "use_accessibility_stream";
    public static final String SETTING_AUDIO_FOCUS = "audio_focus";
    public static final String SETTING_SPEED_RATIO = "speed_ratio";
    public static final String SETTING_TTS_THIRD_SPEED = "tts_third_speecd";
    public static final String SETTING_TTS_LOW_LATENCY = "tts_low_latency";

    public static final int SDK_LEVEL_THRESHOLD = 26;
    public static final int YEAR_LIMIT = 2038;

    //获取 jni 状态
    public static String getJniStatus(Context context) {
        String result = null;
        try {
            Uri SETTINGS_URI_PARSE = Uri.parse(SETTINGS_URI);
            // The selection is built by concatenating constants, with no selection arguments.
            // Every getter repeats this query shape with its own key.
            Cursor cursor = context.getContentResolver()
                    .query(SETTINGS_URI_PARSE, new String[]{"name", "value"}, "name = '" + SETTING_JNI_STATUS + "'",
                            null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex("value"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Unlike the other getters, a missing row gives null while an exception gives "-1", so
            // callers can tell the two apart.
            result = "-1";
        }
        return result;
    }

    //获取语音速度
    public static float getSpeedRatio(Context context) {
        // 1.0 is kept when no row exists or the value does not parse as a float, since the
        // exception is swallowed.
        float result = 1.0f;
        try {
            Uri SETTINGS_URI_PARSE = Uri.parse(SETTINGS_URI);
            Cursor cursor = context.getContentResolver()
                    .query(SETTINGS_URI_PARSE, new String[]{"name", "value"}, "name = '" + SETTING_SPEED_RATIO + "'", null,
                            null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = Float.valueOf(cursor.getString(cursor.getColumnIndex("value")));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取低延时状态
     */
    public static boolean isTtsLowLatency(Context context) {
        boolean result = false;
        try {
            Uri SETTINGS_URI_PARSE = Uri.parse(SETTINGS_URI);
            Cursor cursor = context.getContentResolver()
                    .query(SETTINGS_URI_PARSE, new String[]{"name", "value"}, "name = '" + SETTING_TTS_LOW_LATENCY + "'", null,
                            null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Boolean.valueOf is true only for "true" in any letter case. Null or any
                    // other text gives false.
                    result = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("value")));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return result;
    }


    public static String getTtsEngine(Context context) {
        String result = null;
        try {
            Uri SETTINGS_URI_PARSE = Uri.parse(SETTINGS_URI);
            Cursor cursor = context.getContentResolver()
                    .query(SETTINGS_URI_PARSE, new String[]{"name", "value"}, "name = '" + SETTING_TTS_ENGINE + "'", null,
                            null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex("value"));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        // A null result, from no row, a null value or an error, maps to the built-in default
        // engine package, so this never returns null.
        return result == null ? "com.wellelor.voiceback" : result;
    }

    public static boolean isAudioFocus(Context context) {
        boolean result = false;
        try {
            Uri SETTINGS_URI_PARSE = Uri.parse(SETTINGS_URI);
            Cursor cursor = context.getContentResolver()
                    .query(SETTINGS_URI_PARSE, new String[]{"name", "value"}, "name = '" + SETTING_AUDIO_FOCUS + "'", null,
                            null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // parseBoolean behaves like Boolean.valueOf here: only "true", ignoring case,
                    // enables audio focus.
                    result = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isUseAccessibilityStream(Context context) {
        boolean result = false;
        try {
            Uri SETTINGS_URI_PARSE = Uri.parse(SETTINGS_URI);
            Cursor cursor = context.getContentResolver()
                    .query(SETTINGS_URI_PARSE, new String[]{"name", "value"}, "name = '" + SETTING_USE_ACCESSIBILITY_STREAM + "'",
                            null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("value")));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static boolean isNotDefaultEngine(Context context) {
        String engine = getTtsEngine(context);
        // True only when the provider names a different engine. No row, or an error, counts as the
        // default.
        return !TextUtils.equals("com.wellelor.voiceback", engine);
    }

    public static int getTtsThirdSpeed(Context context) {
        // 0 stays when the row is missing or the value is not an integer; for example, "1.5"
        // leaves 0.
        int speed = 0;
        try {
            Uri SETTINGS_URI_PARSE = Uri.parse(SETTINGS_URI);
            Cursor cursor = context.getContentResolver()
                    .query(SETTINGS_URI_PARSE, new String[]{"name", "value"}, "name = '" + SETTING_TTS_THIRD_SPEED + "'", null,
                            null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    speed = Integer.valueOf(cursor.getString(cursor.getColumnIndex("value")));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return speed;
    }

}
