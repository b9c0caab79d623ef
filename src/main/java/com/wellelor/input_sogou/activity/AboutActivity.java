/*
 * Shows the About screen: the app version, a filing-number link, privacy and license pages, a dial
 * button and a crash-log upload. Uploading runs packLogFile, which gzips the CrashHandler crash
 * log into CrashHandler.logDir. It then sends that file with a code taken from the user's phone
 * number or, failing that, eight random digits. The shared progressDialog field is shown before
 * the request and dismissed in both callbacks. On success the zipped copy and the crash log are
 * both deleted; on failure only the zipped copy is, so the log can be packed and sent again.
 */
package com.wellelor.input_sogou.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.SimpleMessageBean;
import com.wellelor.input_sogou.bean.UserDetailsBean;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.wellelor.input_sogou.utlis.CrashHandler;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.wellelor.input_sogou.view.LoadingDialog;

import httputil.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.zip.GZIPOutputStream;

import user.sync.UserDetailsSync;

import app.ime.core.UserSession;

import http.HttpManager;
import http.RequestCallback;
import http.UploadLogRequest;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    // 等待弹窗
    public LoadingDialog progressDialog;

    /**
     * Returns the gzipped crash log, or null when the log is missing or empty or when any step
     * throws; uploadLog treats null and an empty file the same way.
     */
    public final File packLogFile() {
        File logFile = null;
        FileInputStream fileInputStream = null;
        FileOutputStream fos = null;
        GZIPOutputStream gos = null;
        try {
            logFile = getActivity().getFileStreamPath(CrashHandler.crashLogFileName);
            // getFileStreamPath only builds a path, so length() is what tells whether a log
            // exists, since a missing file reports 0.
            if (logFile == null || logFile.length() <= 0) {
                return null;
            }
            fileInputStream = getActivity().openFileInput(CrashHandler.crashLogFileName);
            File audioDir = new File(CrashHandler.logDir);
            if (!audioDir.exists()) {
                audioDir.mkdirs();
            }
            File zippedLog = new File(CrashHandler.logDir, "SogouLog.txt.gz");
            // append is false, so each pack overwrites the previous archive instead of growing it.
            fos = new FileOutputStream(zippedLog, false);
            gos = new GZIPOutputStream(fos);
            copyStream(fileInputStream, gos);
            // Both streams are closed before returning so the gzip trailer is written and the
            // length uploadLog checks is complete; the finally block then closes them again
            // quietly.
            fileInputStream.close();
            gos.close();
            return zippedLog;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(gos);
            StreamUtils.closeQuietly(fos);
            StreamUtils.closeQuietly(fileInputStream);
        }
        return null;
    }

    /**
     * 文件输入流复制
     */
    public void copyStream(InputStream input, OutputStream output) {
        try {
            // Copies in 256 KB chunks until read returns -1 at end of stream.
            byte[] buf = new byte[1024 * 256];
            int bytesRead;
            while (true) {
                bytesRead = input.read(buf, 0, buf.length);
                input.available();
                if (bytesRead <= -1) {
                    return;
                }
                output.write(buf, 0, bytesRead);
            }
        } catch (IOException e) {
            // An IOException is rethrown unchecked; packLogFile's catch of Exception turns it into
            // a null result.
            throw new RuntimeException(e);
        }
    }

    /**
     * Packs the log, then posts it with a code the user can quote; if nothing was packed, only the
     * not-found toast is shown.
     */
    public final void uploadLog() {
        final File logFile = packLogFile();
        if (logFile != null && logFile.length() > 0) {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(this);
            }
            progressDialog.setTitle(R.string.uploading_log);
            progressDialog.show();
            UserDetailsSync.sync(getActivity());
            UserDetailsBean userDetailsBean = UserSession.getUserDetails(getActivity());
            String telephone;
            // The code is the stored account phone when it is present and not empty; otherwise it
            // is eight random decimal digits, for example 40718253, with leading zeros kept
            // because the digits are appended as text.
            if (userDetailsBean != null && !TextUtils.isEmpty(userDetailsBean.getPhone())) {
                telephone = userDetailsBean.getPhone();
            } else {
                StringBuilder builder = new StringBuilder();
                Random random = new Random();
                for (int i = 0; i < 8; i++) {
                    builder.append(random.nextInt(10));
                }
                telephone = builder.toString();
            }
            final String logCode = telephone;
            HttpManager.getInstance().execute(new UploadLogRequest(new RequestCallback<SimpleMessageBean>() {
                @Override
                public void onSuccess(SimpleMessageBean response) {
                    if (progressDialog != null) {
                        progressDialog.dismissSafely();
                    }
                    // With a null response the dialog is dismissed but nothing else happens, and
                    // both files stay.
                    if (response != null) {
                        // The copy dialog appears only when the code has exactly 8 characters,
                        // which the random code always has and a phone number may also have.
                        if (logCode.length() == 8) {
                            DialogUtils.createDialogWithButtons(getActivity(), null,
                                    "请将日志编号:" + logCode + "发给星河工作人员，便于定位您上传的日志，感谢您对星河的支持!!",
                                    getString(R.string.copy), getString(R.string.cannel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SystemHelper.copyToClipboard(getActivity(), "星河输入法崩溃日志编号：" + logCode);
                                            ToastUtils.showToast(getActivity(), getString(R.string.copyed));
                                        }
                                    }, null).show();
                        }
                        Toast.makeText(getApplicationContext(), R.string.upload_log_success, Toast.LENGTH_SHORT).show();
                        // Both the zipped copy and the original log are removed so the same log is
                        // not uploaded again.
                        logFile.delete();
                        getActivity().deleteFile(CrashHandler.crashLogFileName);
                    }
                }

                @Override
                public void onFailure(String mgs) {
                    super.onFailure(mgs);
                    if (progressDialog != null) {
                        progressDialog.dismissSafely();
                    }
                    Toast.makeText(getApplication(), mgs, Toast.LENGTH_LONG).show();
                    // Only the zipped copy is removed; the crash log in app storage stays, so a
                    // retry can pack it again.
                    logFile.delete();
                }
            }, logFile, telephone));
        } else {
            ToastUtils.showToast(getActivity(), getString(R.string.log_not_found));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.about));
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tvAppVersion))
                .setText(getString(R.string.version_info, SystemHelper.getVersionName(this)));
        TextView tvFilingNum = findViewById(R.id.tvFilingNum);
        // Underline and anti-aliasing make the filing number look like a link; tapping it opens
        // the filing web page in an external viewer.
        tvFilingNum.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvFilingNum.getPaint().setAntiAlias(true);//抗锯齿
        tvFilingNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://beian.miit.gov.cn/#/home"));
                startActivity(intent);
            }
        });
        findViewById(R.id.mBtPrivacy).setOnClickListener(this);
        findViewById(R.id.mBtLicense).setOnClickListener(this);
        findViewById(R.id.mBtCallUs).setOnClickListener(this);
        findViewById(R.id.mBtUploadLog).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each button id routes to its action; any other id falls through and does nothing.
        switch (v.getId()) {
            case R.id.mBtPrivacy:
                SystemHelper.openWebView(getActivity(), getString(R.string.app_privacy),
                        "http://www.vendor.example/sogou/privacy.html");
                break;
            case R.id.mBtLicense:
                SystemHelper.openWebView(getActivity(), getString(R.string.app_license),
                        "http://www.vendor.example/sogou/license.html");
                break;
            case R.id.mBtCallUs:
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call; FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.mBtUploadLog:
                uploadLog();
                break;
        }
    }
}
