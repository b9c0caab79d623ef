/*
 * Stores user data in the "user" preference file as JSON strings. Details go through JsonUtils
 * class conversion, and the basic info is read back through UserInfoParser. Every method is static
 * and takes a Context for file access. clearUserData deletes the whole file only when
 * isLoginAutomatic is false.
 */
package app.ime.core;

import android.content.Context;

import com.wellelor.input_sogou.bean.UserDetailsBean;
import com.wellelor.input_sogou.bean.UserInfoBean;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

/**
 * 用户会话管理类，负责处理用户信息的读取、保存与清除。
 */
public class UserSession {
    public static final String PREFS_NAME = "user";
    public static final String LOGIN_AUTOMATIC_KEY = "USER_LOGIN_AUTOMATIC";
    public static final String USER_INFO_KEY = "user_info";
    public static final String USER_INFO_DETAILS_KEY = "user_info_details";
    public static UserInfoBean cachedUserInfo;


    public static UserDetailsBean getUserDetails(Context context) {
        // Reads the details JSON, defaulting to an empty string, and converts it with
        // fromJsonStringToClass.
        String  jsonUser= (String)SharedPrefsUtils.getPreferenceValueFrom(context.getSharedPreferences(PREFS_NAME, 4),USER_INFO_DETAILS_KEY,"");
        return JsonUtils.fromJsonStringToClass(jsonUser,UserDetailsBean.class);

    }
    /**
     * 从SharedPreferences中获取用户信息。
     *
     * @param context 上下文对象，用于获取SharedPreferences。
     * @return 返回UserInfoBean对象，如果解析失败，则返回null。
     */
    public static UserInfoBean getUserInfo(Context context) {
        UserInfoParser userInfoParser = new UserInfoParser();
        // Reads through a different helper than getUserDetails, by file name rather than a
        // SharedPreferences object, then parses the result.
        String userInfoJson = (String) SharedPrefsUtils.getPreferenceValue(context, PREFS_NAME, USER_INFO_KEY, "");
        return userInfoParser.parseUserInfo(userInfoJson);
    }

    /**
     * 保存用户详情到SharedPreferences。
     *
     * @param context       上下文对象，用于获取SharedPreferences。
     * @param userDetailsBean 要保存的UserDetailsBean对象。
     */
    public static  void saveUserDetails(Context context, UserDetailsBean userDetailsBean) {
        // Serialises the bean with toJson2 and stores it under the details key, replacing any
        // earlier value.
        SharedPrefsUtils.putPreferenceValueTo(context.getSharedPreferences(PREFS_NAME, 4),USER_INFO_DETAILS_KEY,JsonUtils.toJson2(userDetailsBean));

    }


    /**
     * 以 isLoginAutomatic 为 true 调用 clearUserData。
     *
     * @param context 上下文对象，用于获取SharedPreferences。
     */
    public static void clearUser(Context context) {
        clearUserData(context, true);
    }

    /**
     * 清除用户数据。
     *
     * @param context           上下文对象，用于获取SharedPreferences。
     * @param isLoginAutomatic 如果为false，则清除整个用户SharedPreferences文件；如果为true，则不做任何操作。
     */
    public static void clearUserData(Context context, boolean isLoginAutomatic) {

        // Clearing removes every key in the file, user_info and user_info_details included.
        if (!isLoginAutomatic) {
            // 清除用户首选项文件
            SharedPrefsUtils.clearPreferences(context, PREFS_NAME);

        }
    }
}
