/*
 * Starts an APK download through the system DownloadManager as soon as it is constructed and
 * records it in the params_mgr_config preferences. The file name goes under
 * ApkNameHolder.apkNameKey and the DownloadManager id under download_id, so other code can find or
 * query the download later. ParamsConfigStore writes to the same preferences file.
 */
package app.params;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.wellelor.parameter.bean.VersionBean;

public class ApkDownloader {

    public Context context;
    public VersionBean versionBean;
    public static final String downloadIdKey = "download_id";
    // A standard public directory: DownloadManager refuses any other one from Android 10 on.
    public static final String downloadDirName = android.os.Environment.DIRECTORY_DOWNLOADS;

    /**
     * The constructor enqueues the download itself, so every instance created starts a new
     * download.
     */
    public ApkDownloader(Context context, VersionBean versionBean) {
        this.context = context;
        this.versionBean = versionBean;
        startDownload();
    }

    /**
     * 使用系统下载器下载
     */
    public final void startDownload() {
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(versionBean.getUrl());
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // apk文件名：应用名_时间戳.apk
        String apkName = versionBean.getApp_name() + "_" + System.currentTimeMillis() + ".apk";
        // Saved before enqueue; the name always contains _ and .apk, so the emptiness check in
        // saveApkName always passes here.
        saveApkName(apkName);
        // 设置下载文件存放的路径，同时设置下载的文件名
        request.setDestinationInExternalPublicDir(downloadDirName, apkName);
        // 设置一些基本显示信息
        request.setDescription(versionBean.getApp_name());
        // 通知栏显示，下载完成后仍保留通知
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        // 允许扫描
        request.allowScanningByMediaScanner();
        // 在下载列表显示
        request.setVisibleInDownloadsUi(true);

        // enqueue returns the id needed later to query or remove this download; commit writes it
        // synchronously before the method returns.
        long downloadId = downloadManager.enqueue(request);
        // 保存下载ID
        context.getSharedPreferences("params_mgr_config", Context.MODE_PRIVATE)
                .edit().putLong(downloadIdKey, downloadId).commit();
    }

    public void saveApkName(String apkName) {
        if (!TextUtils.isEmpty(apkName)) {
            SharedPreferences sharedPreferences = context
                    .getSharedPreferences("params_mgr_config", Context.MODE_PRIVATE);
            sharedPreferences.edit().putString(ApkNameHolder.apkNameKey, apkName).commit();
        }
    }
}
