package com.wellelor.input_sogou.utlis;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * 特别注意：本工具仅存储部分数据，若要其他的存储请使用原生的写法
 */
public class SharedPrefsUtils {

    /**
     * Supports use of {@link SharedPreferences.Editor#apply()} on devices that support this method and
     * gracefully falls back to {@link SharedPreferences.Editor#commit()} on older devices.
     */
    public static class EditorCompat {
        /**
         * Looked up once when the class loads; null means the editor has no apply method.
         */
        public static final Method applyMethod = lookupApplyMethod();

        /**
         * Uses apply, which writes in the background, when it exists; falls back to commit if it
         * is missing or the reflective call fails.
         */
        public static void commitEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }

            // Writes synchronously; its result is ignored, so callers cannot tell whether the
            // write succeeded.
            editor.commit();
        }

        public static Method lookupApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // Older device.
            }
            return null;
        }
    }

    /**
     * 获取SharedPreferences对象
     *
     * @param context 上下文
     * @param name    名称
     * @return SharedPreferences对象
     */
    public static SharedPreferences getPreferences(Context context, String name) {
        // Private mode: only this app can read the file.
        return getPreferencesWithMode(context, name, Context.MODE_PRIVATE);
    }

    /**
     * 获取SharedPreferences对象
     *
     * @param context 上下文
     * @param name    名称
     * @param mode    模式
     * @return SharedPreferences对象
     */
    @SuppressWarnings("WeakerAccess")
    public static SharedPreferences getPreferencesWithMode(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    /**
     * 存入数据
     *
     * @param context 上下文
     * @param name    SharedPreferences名称
     * @param key     键
     * @param o       值
     */
    public static void putPreferenceValue(Context context, String name, String key, Object o) {
        // Activity inherits MODE_PRIVATE from Context, so this is the same mode getPreferences
        // uses.
        SharedPreferences preferences = context.getSharedPreferences(name, Activity.MODE_PRIVATE);
        putPreferenceValueTo(preferences, key, o);
    }

    /**
     * 存入数据
     *
     * @param pref 要存入数据的目标对象
     * @param key  键
     * @param o    值
     */
    public static void putPreferenceValueTo(SharedPreferences pref, String key, Object o){
        SharedPreferences.Editor editor = pref.edit();// 获取编辑器
        // The runtime type of o picks the typed put; a null o reaches o.toString() and throws
        // NullPointerException.
        if (o instanceof String) {
            editor.putString(key, (String) o);
        } else if (o instanceof Integer) {
            editor.putInt(key, (Integer) o);
        } else if (o instanceof Boolean) {
            editor.putBoolean(key, (Boolean) o);
        } else if (o instanceof Float) {
            editor.putFloat(key, (Float) o);
        } else if (o instanceof Long) {
            editor.putLong(key, (Long) o);
        } else {
            // Any other type is stored as its toString text, e.g. Double 1.5 as "1.5", so reading
            // it back needs a String default.
            editor.putString(key, o.toString());
        }
        EditorCompat.commitEditor(editor);
    }

    /**
     * 获取数据
     *
     * @param context 上下文
     * @param name    SharedPreferences名称
     * @param key     键
     * @param o       空缺返回值
     * @return 对象，如果未找到，则返回空缺返回值
     */
    public static Object getPreferenceValue(Context context, String name, String key, Object o) {
        SharedPreferences preferences = context.getSharedPreferences(name, Activity.MODE_PRIVATE);
        return getPreferenceValueFrom(preferences, key, o);
    }

    /**
     * 获取数据
     *
     * @param pref 获取的目标对象
     * @param key  键
     * @param o    空缺返回值
     * @return 如果未找到，则返回空缺返回值
     */
    public static Object getPreferenceValueFrom(SharedPreferences pref, String key, Object o){
        // The type of the default picks the getter; a stored value of another type makes
        // SharedPreferences throw ClassCastException. A null or unsupported default returns null
        // without reading.
        if (o instanceof String) {
            return pref.getString(key, (String) o);
        } else if (o instanceof Integer) {
            return pref.getInt(key, (Integer) o);
        } else if (o instanceof Boolean) {
            return pref.getBoolean(key, (Boolean) o);
        } else if (o instanceof Float) {
            return pref.getFloat(key, (Float) o);
        } else if (o instanceof Long) {
            return pref.getLong(key, (Long) o);
        } else {
            return null;
        }
    }

    /**
     * 移除全部的SharedPreferences数据
     *
     * @param context 上下文
     * @param name    SharedPreferences名称
     */
    public static void clearPreferences(Context context, String name) {
        // Removes every key in this preferences file, not just keys written here.
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Activity.MODE_PRIVATE).edit();
        editor.clear();
        EditorCompat.commitEditor(editor);
    }

    /**
     * 移除单个数据
     *
     * @param context 上下文
     * @param name    SharedPreferences名称
     * @param key     键
     */
    public static void removePreference(Context context, String name, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Activity.MODE_PRIVATE).edit();
        editor.remove(key);
        EditorCompat.commitEditor(editor);
    }

    /**
     * 判断键是否存在
     *
     * @param context 上下文
     * @param name    SharedPreferences名称
     * @param key     键
     * @return 存在则返回true，不存在返回false
     */
    public static boolean containsPreference(Context context, String name, String key) {
        SharedPreferences sp = context.getSharedPreferences(name, Activity.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 获去所有的SharedPreferences数据
     *
     * @param context 上下文
     * @param name    SharedPreferences名称
     * @return 所有的SharedPreferences对象集合
     */
    public static Map<String, ?> getAllPreferences(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(name, Activity.MODE_PRIVATE);
        return sp.getAll();
    }
}
