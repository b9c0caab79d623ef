/*
 * Shows the online-dictionary menu and opens OnlineDictTypeActivity for the tapped entry. The
 * activity adds OnlineDictMainFragment only on a fresh start. The fragment, backed by
 * ime_config_file, puts an integer "type" and the preference title into the intent: 0 for
 * pref_online_dict_cell, 1 for pref_online_localism_dict and 2 for pref_online_alreay_download.
 * Each of these three opens the screen only after external storage access is confirmed.
 */
package com.wellelor.input_sogou.activity.dict;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.BaseActivity;
import com.wellelor.input_sogou.utlis.SystemHelper;

import app.settings.SettingsFragment;

/**
 * 词库管理-下载
 */
public class OnlineDictMainActivity extends BaseActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.add_online_dict_title));
        setContentView(R.layout.activity_main);
        // On recreation the existing fragment is restored, so a new one is added only when there
        // is no saved state.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            OnlineDictMainFragment settingsFragment;
            settingsFragment = new OnlineDictMainFragment();
            transaction.add(R.id.main, settingsFragment);
            transaction.commit();
        }
    }

    public static class OnlineDictMainFragment extends SettingsFragment {
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Reads and writes the same preferences file as the dictionary manager screen.
            PreferenceManager preferenceManager = getPreferenceManager();
            preferenceManager.setSharedPreferencesName("ime_config_file");
            addPreferencesFromResource(R.xml.online_dict_setting);
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            Intent intent = new Intent(getActivity(), OnlineDictTypeActivity.class);
            // These two keys need storage access: all-files access from Android 11 (R),
            // WRITE_EXTERNAL_STORAGE before it. Without it the helper is opened and true is
            // returned, consuming the click without starting anything.
            if (preference.getKey().equals("pref_online_dict_cell")
                    || preference.getKey().equals("pref_online_localism_dict")) {
                boolean canWrite = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!Environment.isExternalStorageManager()) {
                        SystemHelper.showAllFilesAccessDialog(getActivity());
                    } else {
                        canWrite = true;
                    }
                } else {
                    if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        SystemHelper.startPermissionActivity(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    } else {
                        canWrite = true;
                    }
                }
                if (!canWrite) {
                    return true;
                }
                // 1 for the localism key, 0 for the cell key; this branch starts the activity
                // itself and returns true without calling super.
                intent.putExtra("type",preference.getKey().equals("pref_online_localism_dict")?1:0);
                intent.putExtra("title",preference.getTitle());
                startActivity(intent);
                return true;
            } else if (preference.getKey().equals("pref_online_alreay_download")) {
                // Opening already-downloaded dictionaries checks the same access as the download
                // branches.
                boolean canRead = false;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!Environment.isExternalStorageManager()) {
                        SystemHelper.showAllFilesAccessDialog(getActivity());
                    } else {
                        canRead = true;
                    }
                } else {
                    if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        SystemHelper.startPermissionActivity(getActivity(), new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    } else {
                        canRead = true;
                    }
                }
                if (!canRead) {
                    return true;
                }
                intent.putExtra("type",2);
            }
            // Reached by pref_online_alreay_download with type 2 and by every other key with no
            // type extra; both start the screen and pass the click on to super.
            intent.putExtra("title",preference.getTitle());
            startActivity(intent);
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }
}
