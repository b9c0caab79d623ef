/*
 * Hosts a single AlertDialog and sets no layout of its own. The activity lives only as long as the
 * dialog. A missing extra or an empty URL closes it before anything is shown.
 */
package com.wellelor.parameter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.wellelor.parameter.bean.VersionBean;

import app.params.ApkDownloader;

/**
 * Offers the newer build that UpdateManager found (extra "update_info", a VersionBean): its name
 * and change notes, with a button that downloads it through ApkDownloader. Closes with the dialog.
 */
public class UpdateDialogActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final VersionBean version = (VersionBean) getIntent().getSerializableExtra("update_info");
        // Without a URL there is nothing to download, so the activity ends at once.
        if (version == null || TextUtils.isEmpty(version.getUrl())) {
            finish();
            return;
        }
        // A missing name leaves only the prefix and a trailing space in the title.
        String name = TextUtils.isEmpty(version.getName()) ? "" : version.getName();
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("发现新版本 " + name)
                .setMessage(TextUtils.isEmpty(version.getContent()) ? "" : version.getContent())
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The download gets the application context, not this activity, because
                        // the activity finishes as soon as the dialog closes.
                        new ApkDownloader(getApplicationContext(), version);
                    }
                })
                .setNegativeButton("以后再说", null)
                .create();
        // Both buttons and the back key dismiss the dialog, so this listener ends the activity in
        // every case.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        dialog.show();
    }
}
