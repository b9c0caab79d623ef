package com.wellelor.input_sogou.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.SystemHelper;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Asks for the runtime permissions in the extra "permissions" (String[]) and closes itself. The
 * extra "type" only tells who started it ("activity": a settings screen, "service": the IME, which
 * closed its keyboard first); both are asked the same way. A permission denied for good sends the
 * user to the app's system settings.
 */
public class PermissionActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    public static final int REQUEST_CODE = 1001;
    public String[] permissions;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra("permissions");
        if (permissions == null || permissions.length == 0 || EasyPermissions.hasPermissions(this, permissions)) {
            finish();
            return;
        }
        EasyPermissions.requestPermissions(this,
                getString(R.string.permission_rationale_setting_tips, getString(R.string.app_name)),
                REQUEST_CODE, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.hasPermissions(this, permissions)) {
            finish();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            SystemHelper.openAppSettings(this);
        }
        finish();
    }
}
