/*
 * Hosts the settings hub fragment. Each time the activity is created without the stored agreement,
 * it shows the consent dialog over the hub. The fragment is added only on a fresh start, because
 * after recreation the FragmentManager restores it. The dialog is dismissed in onDestroy so it
 * does not outlive the activity.
 */
package com.wellelor.input_sogou.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.utlis.UserInstructionDialog;

import app.settings.SettingsFragment;

/**
 * The launcher: the settings hub, whose entries (R.xml.main_setting) open every settings screen.
 * Until the privacy consent is agreed it shows UserInstructionDialog over the hub; agreeing
 * recreates the hub, refusing closes it.
 */
public class MainSettingActivity extends BaseActivity {

    public UserInstructionDialog instructionDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.main, new MainSettingFragment());
            transaction.commit();
        }
        // The agreement is read from a file and key both named auth_user_instruction, with false
        // as the default.
        Boolean agreed = (Boolean) SharedPrefsUtils.getPreferenceValue(getApplicationContext(),
                "auth_user_instruction", "auth_user_instruction", false);
        if (!agreed) {
            instructionDialog = new UserInstructionDialog(this);
            instructionDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissing a still-showing dialog keeps it from outliving its activity's window.
        if (instructionDialog != null && instructionDialog.isShowing()) {
            instructionDialog.dismiss();
        }
        super.onDestroy();
    }

    public static class MainSettingFragment extends SettingsFragment {
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set before the resource is inflated, so the entries read and store their values in
            // ime_config_file rather than the default preferences file.
            getPreferenceManager().setSharedPreferencesName("ime_config_file");
            addPreferencesFromResource(R.xml.main_setting);
        }
    }
}
