/*
 * Checks and requests the runtime permissions the app depends on, and opens the app's notification
 * settings. The check path runs from hasAllPermissions into hasContactPermissions, which first
 * requires storage access and then phone state, call log and contacts. Requests go through
 * PermissionActivity, which is launched only while the keyguard is not locked. Storage handling
 * splits on Android 11, where all-files access replaces the read and write storage permissions.
 */
package com.wellelor.input_sogou.utlis;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.wellelor.input_sogou.activity.PermissionActivity;
import com.wellelor.input_sogou.activity.PermissionListActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * 所需权限是否全部开启
     */
    public static boolean hasAllPermissions(Context c) {
        return hasContactPermissions(c);
    }


    /**
     * Stops at the first missing permission, checking in the order storage, phone state, call log,
     * contacts. It returns true only when all four checks pass.
     */
    public static boolean hasContactPermissions(Context c) {
        if (!hasStorageAccess(c)) {
            return false;
        } else if (ContextCompat.checkSelfPermission(c, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else if (ContextCompat.checkSelfPermission(c, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else if (ContextCompat.checkSelfPermission(c, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断指定权限是否已授予
     */
    public static boolean hasPermission(PermissionListActivity permissionActivity, String permission) {
        return ContextCompat.checkSelfPermission(permissionActivity, permission)
                == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * The permission is sent as a one-element array under the permissions extra. The method
     * returns false in every case, including when the launch happens, so the grant must be checked
     * afterwards, for example with hasStorageAccess.
     */
    public static boolean requestPermissionIfUnlocked(Activity activity, String perm) {
        List<String> missingPermissions = new ArrayList<>();
        if (!PermissionUtils.isKeyguardLocked(activity)) {
            Intent intent = new Intent(activity, PermissionActivity.class);
            intent.putExtra("permissions", new String[]{perm});
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        return false;
    }


    /**
     * 判断是否拥有文件访问权限(兼容Android 11以上)
     */
    public static boolean hasStorageAccess(Context context) {
        // From Android 11 (API 30) only the all-files-access grant decides. Below that, both write
        // and read external storage must be granted; either one alone gives false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // android版本11以上
            return  Environment.isExternalStorageManager();
        } else {
            int writePermission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

            return writePermission == PackageManager.PERMISSION_GRANTED && readPermission == PackageManager.PERMISSION_GRANTED;
        }
    }

    public static boolean requestStoragePermission(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R){
            return requestPermissionIfUnlocked(activity, Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        }else{
            return requestPermissionIfUnlocked(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }


    /**
     * 判断锁屏状态
     */
    public static boolean isKeyguardLocked(Context context) {
        // A missing keyguard service is treated as locked, which makes requestPermissionIfUnlocked
        // skip the launch.
        KeyguardManager service = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (service == null) {
            return true;
        }
        return service.isKeyguardLocked();
    }


    public static void openNotificationSettings(Activity activity) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 使用ACTION_APP_NOTIFICATION_SETTINGS打开本应用的通知设置
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The package extra scopes the settings screen to this app. The later setFlags call
        // replaces the flags with the same NEW_TASK value.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }


}
