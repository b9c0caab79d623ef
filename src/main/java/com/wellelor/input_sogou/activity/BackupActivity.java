/*
 * Backs up and restores two kinds of data against a remote account: the keyboard's preference
 * files and the user dictionary file. A click passes the storage-permission and login checks in
 * onClick, then a confirm dialog maps action codes 0 to 3 to backupSettings, restoreSettings,
 * uploadDictBackup or restoreDictBackup. Backups write or zip data under backupDir and pass the
 * zip to an upload task. Restores Base64-decode the server reply into a zip, unzip it into
 * backupDir, and feed the result back into preferences or the dictionary engine. All four flows
 * share loadingDialog and the fixed scratch paths, which cleanupTempFiles deletes after network
 * results and on destroy.
 */
package com.wellelor.input_sogou.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.LoginResultBean;
import com.wellelor.input_sogou.bean.RestoreBean;
import com.wellelor.input_sogou.bean.UserDetailsBean;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.PreferenceXmlUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.utlis.FileUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.wellelor.input_sogou.utlis.ZipUtils;
import com.wellelor.input_sogou.view.LoadingDialog;
import com.sohu.inputmethod.sdk.base.BaseInterfaceImpl;

import task.DownloadSettingTask;
import task.LoginTask;
import task.RestoreDictTask;
import task.RestoreSettingTask;
import task.UploadDictTask;
import task.UploadSettingTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import app.ime.core.UserSession;

import http.HttpManager;
import http.RequestCallback;

public class BackupActivity extends BaseActivity implements View.OnClickListener {

    private TextView settingTimeText;
    private TextView dictTimeText;
    private TextView accountText;

    /**
     * Every scratch file lives here: both zips, the extracted settings text and the extracted
     * dictionary. cleanupTempFiles finds them by these fixed names.
     */
    private final String backupDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/示例应用/输入法词库";
    /**
     * The app's preference XML files are read and written here as raw files named keyName.xml.
     */
    private final String prefsDir = "/data/data/com.wellelor.input_sogou/shared_prefs";
    private final String settingZipPath = backupDir + "/user_setting.zip";
    /**
     * Name of the JSON text file inside the settings zip. restoreSettings expects unzipping to
     * produce exactly this name inside backupDir.
     */
    private final String settingFileName = "user_setting.txt";
    private String dictZipPath = backupDir + "/user_dict.zip";
    /**
     * Same file name as the last part of dictFilePath. restoreDictBackup looks for this name in
     * backupDir after unzipping.
     */
    private String dictFileName = "sgim_gd_usr.bin";
    /**
     * Set in onCreate, because it depends on the app's files directory.
     */
    private String dictFilePath;

    /**
     * Maps a preference file name to that file's XML text. It is filled by loadSettingsMap and
     * cleared before each build, so entries from an earlier backup do not carry over.
     */
    private HashMap<String, String> settingsMap = new HashMap<>();
    private LoadingDialog loadingDialog;
    /**
     * Stays false until the first onResume, so the resume that follows onCreate leaves the startup
     * dialog open.
     */
    private boolean resumedBefore;

    /**
     * Second half of the startup chain. It shows the account phone, then runs a LoginTask whose
     * reply carries the dictionary's last backup time. loadingDialog is closed in both callbacks,
     * so the dialog opened by refreshSettingBackupTime stays up until this request ends.
     */
    private void refreshDictBackupTime() {
        UserDetailsBean userDetailsBean = UserSession.getUserDetails(this);
        accountText.setText(getString(R.string.user_phone, userDetailsBean.getPhone()));
        HttpManager.getInstance().execute(new LoginTask(new RequestCallback<LoginResultBean>() {
            @Override
            public void onFailure(String msg) {
                ToastUtils.showToast(getApplication(), msg);
                if(loadingDialog!=null)loadingDialog.dismissSafely();
                super.onFailure(msg);
            }

            @Override
            public void onSuccess(LoginResultBean result) {
                if(loadingDialog!=null)loadingDialog.dismissSafely();
                if(result != null) {
                    String time = "";
                    if(!TextUtils.isEmpty(result.getLast_backup_time())) {
                        time = result.getLast_backup_time();
                    } else {
                        // An empty or missing time means there is no backup yet, so a fixed
                        // placeholder is shown instead of a blank.
                        time = "无备份";
                    }
                    dictTimeText.setText(getString(R.string.last_dict_backup_time, time));
                }
            }
        }, userDetailsBean.getPhone(), userDetailsBean.getPasswd()));
    }

    /**
     * Starts the startup chain. It shows the dialog and fetches the settings backup time, then
     * calls refreshDictBackupTime from both callbacks; that method fetches the dictionary time and
     * closes the dialog.
     */
    private void refreshSettingBackupTime() {
        UserDetailsBean userDetailsBean = UserSession.getUserDetails(this);
        // With no stored user there is nothing to look up; onClick sends the user to login.
        if (userDetailsBean == null || TextUtils.isEmpty(userDetailsBean.getPhone())) return;
        accountText.setText(getString(R.string.user_phone, userDetailsBean.getPhone()));

        loadingDialog.show();
        HttpManager.getInstance().execute(new DownloadSettingTask(new RequestCallback<LoginResultBean>() {
            @Override
            public void onFailure(String msg) {
                ToastUtils.showToast(getApplication(), msg);
                refreshDictBackupTime();
                super.onFailure(msg);
            }

            @Override
            public void onSuccess(LoginResultBean result) {
                // A null reply leaves the label unchanged but still moves on to the dictionary
                // lookup below.
                if(result != null) {
                    String time = "";
                    if(!TextUtils.isEmpty(result.getLast_backup_time())) {
                        time = result.getLast_backup_time();
                    } else {
                        time = "无备份";
                    }
                    settingTimeText.setText(getString(R.string.last_setting_backup_time, time));
                }
                refreshDictBackupTime();
            }
        }, userDetailsBean.getPhone(), userDetailsBean.getPasswd()));
    }

    /**
     * Returns the JSON form of settingsMap, which maps each preference file name to its XML text.
     * For example, if only ime_config_file.xml can be read, the JSON has that single key. It
     * returns "" when neither file gives content, and backupSettings treats that as a failure.
     */
    protected String buildSettingsPayload() {
        settingsMap.clear();
        loadSettingsMap();
        if (settingsMap == null || settingsMap.size() <= 0) {
            return "";
        }

        return JsonUtils.toJson2(settingsMap);
    }

    /**
     * Counterpart of loadPrefsFile: undoes its entity replacement, writes the text back as
     * keyName.xml, then reloads that file into the live preferences. Empty values are skipped and
     * any error is passed on to the caller.
     */
    protected void restorePrefsFile(String keyName, String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                value = value.replace("&quot;","\"");
                value = value.replace("&#10;", "\n");
                FileUtils.writeStringToFile(prefsDir, keyName + ".xml", value);
                // The XML must already be on disk under prefsDir when restorePreferencesFromXml is
                // called with the same directory and key.
                PreferenceXmlUtils.restorePreferencesFromXml(getActivity(), prefsDir, keyName);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Wrapping the error in a RuntimeException lets it reach the catch in restoreSettings,
            // which shows restore_failure and cleans up.
            throw new RuntimeException(e);
        }
    }

    /**
     * The steps run in order: build the JSON payload, write it as settingFileName in backupDir,
     * zip that file to settingZipPath, then upload the zip with the stored phone and password. Any
     * failing step shows backup_failure and stops. The dialog is shown only once the zip exists.
     */
    private void backupSettings() {
        String payload = buildSettingsPayload();
        if(TextUtils.isEmpty(payload)) {
            ToastUtils.showToast(getActivity(), getString(R.string.backup_failure));
            return;
        }
        try {
            boolean result = FileUtils.writeStringToFile(backupDir, settingFileName, payload);
            if(!result) {
                ToastUtils.showToast(getActivity(), getString(R.string.backup_failure));
                return;
            }
            // This literal path is the same file written just above under settingFileName.
            result = ZipUtils.zipFiles(settingZipPath, backupDir + "/" + "user_setting.txt");
            if(result) {
                loadingDialog.setMessage(getString(R.string.backup_uploading));
                loadingDialog.show();
                HttpManager.getInstance().execute(new UploadSettingTask(new RequestCallback<LoginResultBean>() {
                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.showToast(getApplication(), msg);
                        if(loadingDialog!=null)loadingDialog.dismissSafely();
                        super.onFailure(msg);
                        // Deleting the scratch files happens after the toast and dialog handling,
                        // in both callbacks, so nothing stays in backupDir after an upload
                        // attempt.
                        cleanupTempFiles();
                    }

                    @Override
                    public void onSuccess(LoginResultBean result) {
                        if(loadingDialog!=null)loadingDialog.dismissSafely();
                        if(result != null) {
                            // The label shows the time the server reports for this upload.
                            settingTimeText.setText(getString(R.string.last_setting_backup_time, result.getLast_backup_time()));
                        }
                        ToastUtils.showToast(getActivity(), getString(R.string.backup_finish));
                        cleanupTempFiles();
                    }
                }, new File(settingZipPath), UserSession.getUserDetails(this).getPhone(), UserSession.getUserDetails(this).getPasswd()));
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.backup_failure));
            }
        } catch (Exception e) {
            // Catches exceptions thrown while writing, zipping or starting the upload. The dialog
            // is dismissed here because it may already be showing.
            ToastUtils.showToast(getActivity(), getString(R.string.backup_failure));
            loadingDialog.dismissSafely();
            e.printStackTrace();
        }
    }

    /**
     * Downloads the settings backup and applies it. In onSuccess the reply's setting field is
     * Base64-decoded into settingZipPath and unzipped into backupDir. settingFileName is then
     * parsed as JSON, and each of the two known preference files is cleared and rewritten from its
     * stored XML.
     */
    private void restoreSettings() {
        loadingDialog.setTitle(R.string.backup_restore);
        loadingDialog.show();
        HttpManager.getInstance().execute(new RestoreSettingTask(new RequestCallback<RestoreBean>() {
            @Override
            public void onFailure(String msg) {
                ToastUtils.showToast(getApplication(), msg);
                if(loadingDialog!=null)loadingDialog.dismissSafely();
                super.onFailure(msg);
            }

            @Override
            public void onSuccess(RestoreBean result) {
                if(result != null) {
                    try{
                        // The reply carries the whole zip as Base64 text, so it is decoded to raw
                        // bytes before being written.
                        byte[] byteDate  = Base64.decode(result.getSetting().getBytes(), Base64.DEFAULT);
                        FileOutputStream downloadFile = new FileOutputStream(settingZipPath);
                        // The inner try/finally closes the stream even if the write throws, before
                        // the outer catch reports the failure.
                        try {
                            downloadFile.write(byteDate);
                        } finally {
                            downloadFile.close();
                        }
                        File localSettingFile = new File(settingZipPath);
                        if(localSettingFile.exists()) {
                            ZipUtils.unzip(settingZipPath, backupDir);

                            File localSettingFile2 = new File(backupDir + "/" + settingFileName);
                            if(localSettingFile2.exists()) {
                                String settingsValue = new String(FileUtils.readFileBytes(backupDir, settingFileName));
                                Map<String, String> settingsJson = JsonUtils.parseJsonToMap(settingsValue);
                                if(settingsJson != null) {

                                    // Only these two keys are read, matching the two files
                                    // loadSettingsMap collects. A missing or empty value leaves
                                    // that preference file unchanged.
                                    String key = "ime_config_file";
                                    if(settingsJson.containsKey(key)) {
                                        String config = settingsJson.get(key);
                                        if(!TextUtils.isEmpty(config)) {
                                            SharedPrefsUtils.clearPreferences(getActivity(), key);
                                            restorePrefsFile(key, config);
                                        }
                                    }
                                    key = "voice_repace_input";
                                    if(settingsJson.containsKey(key)) {
                                        String config = settingsJson.get(key);
                                        if(!TextUtils.isEmpty(config)) {
                                            SharedPrefsUtils.clearPreferences(getActivity(), key);
                                            restorePrefsFile(key, config);
                                        }
                                    }

                                    ToastUtils.showToast(getActivity(), "恢复成功");
                                } else {
                                    ToastUtils.showToast(getActivity(), "没有找到对应文件");
                                }
                            } else {
                                ToastUtils.showToast(getActivity(), "没有找到对应文件");
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), "没有找到对应文件");
                        }

                    }catch(Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(getActivity(), getString(R.string.restore_failure));
                    } finally {
                        cleanupTempFiles();
                        if(loadingDialog!=null)loadingDialog.dismissSafely();
                    }
                } else {
                    cleanupTempFiles();
                    if(loadingDialog!=null)loadingDialog.dismissSafely();
                }
            }
        }, UserSession.getUserDetails(this).getPhone(), UserSession.getUserDetails(this).getPasswd()));
    }

    /**
     * action selects the flow the positive button starts: 0 settings backup, 1 settings restore, 2
     * dictionary upload, 3 dictionary restore. Any other code does nothing. msgId is the string
     * resource shown as the dialog message.
     */
    public void showConfirmDialog(final int action, int msgId) {
        DialogUtils.createDialogWithButtons(getActivity(), null, getString(msgId), getString(R.string.ok), getString(R.string.cannel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (action) {
                    case 0:
                        backupSettings();
                        break;
                    case 1:
                        restoreSettings();
                        break;
                    case 2:
                        uploadDictBackup();
                        break;
                    case 3:
                        restoreDictBackup();
                        break;
                }
            }
        }, null).show();
    }

    /**
     * This check runs for all four buttons. On Android 11 (R) and later it needs all-files access.
     * Earlier versions need both storage permissions, checked one at a time, so a click may lead
     * to two permission prompts. It then makes sure backupDir exists and a login is stored before
     * any confirm dialog appears.
     */
    @Override
    public void onClick(View view) {
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if(!Environment.isExternalStorageManager()) {
                SystemHelper.showAllFilesAccessDialog(getActivity());
                return;
            }
        } else {
            // 0 is PackageManager.PERMISSION_GRANTED. Any other result opens the permission
            // request and drops this click.
            if(getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != 0) {
                SystemHelper.startPermissionActivity(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                return;
            }
            if(getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != 0) {
                SystemHelper.startPermissionActivity(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE});
                return;
            }

        }
        //验证存储目录
        File dir = new File(backupDir);
        // Created before any flow runs, because every scratch file is written under backupDir.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        UserDetailsBean userDetailsBean = UserSession.getUserDetails(getActivity());
        // Both phone and password are required, because every task in this class sends them to the
        // server.
        if(userDetailsBean == null || TextUtils.isEmpty(userDetailsBean.getPasswd()) ||
                TextUtils.isEmpty(userDetailsBean.getPhone())){
            SystemHelper.openVoiceBackLogin(getActivity());
            return;
        }
        switch (view.getId()) {
            case R.id.cloud_backups:
                showConfirmDialog(0, R.string.backup_hint_setting);
                break;
            case R.id.cloud_restore:
                showConfirmDialog(1, R.string.restore_hint_setting);
                break;
            case R.id.cloud_dict_backup:
                showConfirmDialog(2, R.string.backup_hint_dict);
                break;
            case R.id.cloud_dict_restore:
                showConfirmDialog(3, R.string.restore_hint_dict);
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.backup_recovery_title));
        setContentView(R.layout.activity_backup);

        // Path of the live dictionary inside the app's private files directory, e.g.
        // <filesDir>/dict/sgim_gd_usr.bin. uploadDictBackup zips this file.
        dictFilePath =  getActivity().getFilesDir().getPath() + "/dict/sgim_gd_usr.bin";
        settingTimeText = (TextView) findViewById(R.id.user_update_seting_time);
        dictTimeText = (TextView) findViewById(R.id.user_update_dict_time);
        accountText = (TextView) findViewById(R.id.user_account);
        findViewById(R.id.cloud_backups).setOnClickListener(this);
        findViewById(R.id.cloud_restore).setOnClickListener(this);
        findViewById(R.id.cloud_dict_backup).setOnClickListener(this);
        findViewById(R.id.cloud_dict_restore).setOnClickListener(this);

        // The views and this dialog must exist before refreshSettingBackupTime runs, because it
        // writes to the labels and shows the dialog.
        loadingDialog= new LoadingDialog(this);
        refreshSettingBackupTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes scratch files left behind if the screen closes while a flow is still running.
        cleanupTempFiles();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On any resume after the first, a loading dialog that is still showing is closed.
        if(resumedBefore && loadingDialog.isShowing()) {
            loadingDialog.dismissSafely();
        }
        resumedBefore = true;
    }

    /**
     * Reads keyName.xml raw and turns the &quot; and &#10; entities into literal characters before
     * storing it. A missing or unreadable file just leaves the key out of the map.
     */
    protected void loadPrefsFile(String keyName) {
        try {
            byte[] settingsBytes = FileUtils.readFileBytes(prefsDir, keyName + ".xml");
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String value = new String(settingsBytes);
            value = value.replace("&quot;","\"");
            value = value.replace("&#10;", "\n");

            if (!TextUtils.isEmpty(value)) {
                settingsMap.put(keyName, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These two preference files make up a settings backup; restoreSettings reads back exactly
     * these keys.
     */
    protected void loadSettingsMap() {
        loadPrefsFile("ime_config_file");
        loadPrefsFile("voice_repace_input");
    }

    /**
     * Deletes both zips and the two files that unzipping extracts, checking that each exists
     * first, so it can run at any time. It never touches dictFilePath, the live dictionary.
     */
    private void cleanupTempFiles() {
        File settingZip = new File(settingZipPath);
        if(settingZip.exists()){
            settingZip.delete();
        }
        File dictZip = new File(dictZipPath);
        if(dictZip.exists()){
            dictZip.delete();
        }
        File settingFile = new File(backupDir + "/" + settingFileName);
        if(settingFile.exists()){
            settingFile.delete();
        }
        File dictFile = new File(backupDir + "/" + dictFileName);
        if(dictFile.exists()){
            dictFile.delete();
        }
    }

    /**
     * Zips the live dictionary at dictFilePath into dictZipPath and uploads it. If the dictionary
     * file is missing, it shows a toast and stops before any network call.
     */
    private void uploadDictBackup() {
        try {
            File dictFile = new File(dictFilePath);
            if (!dictFile.exists()) {
                ToastUtils.showToast(getActivity(), "词库不存在，导出失败");
                return;
            }
            boolean result = ZipUtils.zipFiles(dictZipPath, dictFilePath);
            if (result) {
                loadingDialog.setMessage(getString(R.string.backup_uploading));
                loadingDialog.show();
                HttpManager.getInstance().execute(new UploadDictTask(new RequestCallback<LoginResultBean>() {
                    @Override
                    public void onFailure(String msg) {
                        ToastUtils.showToast(getApplication(), msg);
                        if (loadingDialog != null) loadingDialog.dismissSafely();
                        super.onFailure(msg);
                        cleanupTempFiles();
                    }

                    @Override
                    public void onSuccess(LoginResultBean result) {
                        if (loadingDialog != null) loadingDialog.dismissSafely();
                        if (result != null) {
                            // The label shows the time the server reports for this upload.
                            dictTimeText.setText(getString(R.string.last_dict_backup_time, result.getLast_backup_time()));
                        }
                        ToastUtils.showToast(getActivity(), getString(R.string.backup_finish));
                        cleanupTempFiles();
                    }
                }, new File(dictZipPath), UserSession.getUserDetails(this).getPhone(), UserSession.getUserDetails(this).getPasswd()));
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.backup_failure));
            }
        } catch (Exception e) {
            ToastUtils.showToast(getActivity(), getString(R.string.backup_failure));
            loadingDialog.dismissSafely();
            e.printStackTrace();
        }
    }

    /**
     * Follows the same steps as restoreSettings. The decoded reply goes to dictZipPath and is
     * unzipped into backupDir. The extracted dictFileName is then passed to changeBin2UsrDict as
     * the bytes of its path.
     */
    private void restoreDictBackup() {
        loadingDialog.setTitle(R.string.backup_restore);
        loadingDialog.show();
        HttpManager.getInstance().execute(new RestoreDictTask(new RequestCallback<RestoreBean>() {
            @Override
            public void onFailure(String msg) {
                ToastUtils.showToast(getApplication(), msg);
                if (loadingDialog != null) loadingDialog.dismissSafely();
                super.onFailure(msg);
            }

            @Override
            public void onSuccess(RestoreBean result) {
                if (result != null) {
                    try {
                        // For this task the reply's setting field carries the dictionary zip.
                        byte[] byteDate = Base64.decode(result.getSetting().getBytes(), Base64.DEFAULT);
                        FileOutputStream downloadFile = new FileOutputStream(dictZipPath);
                        try {
                            downloadFile.write(byteDate);
                        } finally {
                            downloadFile.close();
                        }
                        File localZip = new File(dictZipPath);
                        if (localZip.exists()) {
                            ZipUtils.unzip(dictZipPath, backupDir);

                            File localDict = new File(backupDir + "/" + dictFileName);
                            if (localDict.exists()) {
                                int flag = BaseInterfaceImpl.getInstance(getActivity()).changeBin2UsrDict(localDict.getPath().getBytes(), true);
                                // A negative return counts as failure; zero or more counts as
                                // success.
                                if (flag >= 0) {
                                    ToastUtils.showToast(getActivity(), "恢复成功，已导入自造词");
                                } else {
                                    ToastUtils.showToast(getActivity(), "恢复失败");
                                }
                            } else {
                                ToastUtils.showToast(getActivity(), "没有找到对应文件");
                            }
                        } else {
                            ToastUtils.showToast(getActivity(), "没有找到对应文件");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showToast(getActivity(), getString(R.string.restore_failure));
                    } finally {
                        // The extracted dictionary is deleted only here, after changeBin2UsrDict
                        // has returned.
                        cleanupTempFiles();
                        if (loadingDialog != null) loadingDialog.dismissSafely();
                    }
                } else {
                    cleanupTempFiles();
                    if (loadingDialog != null) loadingDialog.dismissSafely();
                }
            }
        }, UserSession.getUserDetails(this).getPhone(), UserSession.getUserDetails(this).getPasswd()));
    }
}
