package com.wellelor.input_sogou.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellelor.input_sogou.utlis.SystemHelper;

import java.util.ArrayList;

/**
 * Asks for the runtime permissions in the extra "permissions" (String[]) and closes itself. The
 * extra "type" only tells who started it ("activity": a settings screen, "service": the IME, which
 * closed its keyboard first); both are asked the same way. All-files access is not a runtime
 * permission: it is asked through the system's all-files access switch. A permission the system no
 * longer asks for (denied with "don't ask again") sends the user to the app's system settings.
 */
public class PermissionActivity extends BaseActivity {

    public static final int REQUEST_CODE = 1001;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        ArrayList<String> missing = new ArrayList<>();
        boolean allFiles = false;
        for (int i = 0; permissions != null && i < permissions.length; i++) {
            if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permissions[i])) {
                allFiles = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager();
            } else if (checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permissions[i]);
            }
        }
        if (allFiles) {
            SystemHelper.showAllFilesAccessDialogFinish(this, true);
            return;
        }
        if (missing.isEmpty()) {
            finish();
            return;
        }
        if (savedInstanceState == null) {
            requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !shouldShowRequestPermissionRationale(permissions[i])) {
                SystemHelper.openAppSettings(this);
                break;
            }
        }
        finish();
    }
}
