/*
 * Shows the keyboard's sound-effect settings as a preference fragment stored in "ime_config_file"
 * shared preferences. Tapping the reset entry asks for confirmation, then writes a fixed default
 * effect for each of 15 events. Tapping any other entry opens VoiceSelectActivity with that
 * entry's plain title, key and current value; that screen saves the new choice itself. Whenever
 * the fragment resumes, and after a reset, refreshSummaries rewrites each entry's title to show
 * its effect in parentheses. For example, a title "X" with "voice3" becomes "X(音效3)".
 */
package com.wellelor.input_sogou.activity.voice;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.BaseActivity;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

import app.settings.SettingsFragment;
import sound.SoundUtil;

public class VoiceSettingActivity extends BaseActivity {

    private VoiceSettingFragment settingsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.voice_setting));
        setContentView(R.layout.activity_main);
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The fragment is added only on first creation; after recreation the system restores the
        // existing one, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            settingsFragment = new VoiceSettingFragment();
            ft.add(R.id.main, settingsFragment);
            ft.commit();
        }
    }

    public static class VoiceSettingFragment extends SettingsFragment implements Preference.OnPreferenceChangeListener {

        private SharedPreferences prefs;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The file name is set before the XML is inflated, so these preferences use the same
            // "ime_config_file" store that prefs and VoiceSelectActivity read and write.
            getPreferenceManager().setSharedPreferencesName("ime_config_file");
            addPreferencesFromResource(R.xml.voice_setting);
            prefs = SharedPrefsUtils.getPreferences(getActivity(), "ime_config_file");
        }


        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            String key = preference.getKey();
            if (key.equals(getString(R.string.pref_voice_setting_init))) {
                // 恢复默认
                DialogUtils.createDialogWithButtons(getActivity(), null, getString(R.string.sure_init_voice_setting),
                        getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                writeDefaults();
                            }
                        }, null).show();
            } else {
                // The current effect for this key, as resolved by SoundUtil, is passed along so
                // the selection screen can preselect it.
                String value = SoundUtil.getVoiceValue(getActivity(), prefs, key);
                // 点击的其他的, 跳转到选择声音界面
                Intent intent = new Intent(getActivity(), VoiceSelectActivity.class);
                String title = preference.getTitle().toString();
                // 只要其中文字段显示
                if (title.contains("(")) title = title.substring(0, title.indexOf("("));
                intent.putExtra("title", title);
                intent.putExtra("key", key);
                intent.putExtra("value", value);
                // No result handling is needed here: VoiceSelectActivity writes the preference
                // itself, and onResume refreshes the titles on return.
                startActivityForResult(intent, 1);
            }
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returning false tells the framework not to store the new value for any preference
            // this listener is attached to.
            return false;
        }

        /**
         * The defaults go straight into prefs. The titles are then refreshed explicitly, because
         * closing the dialog does not trigger onResume.
         */
        private void writeDefaults() {
            // 触摸键盘
            SharedPrefsUtils.putPreferenceValueTo(prefs, getString(R.string.pref_voice_setting_touch), "voice1");
            // 按键输入
            SharedPrefsUtils.putPreferenceValueTo(prefs, getString(R.string.pref_voice_setting_input_key), "voice0");
            // 双击
            SharedPrefsUtils.putPreferenceValueTo(prefs, getString(R.string.pref_voice_setting_double_click), "voice7");
            // 确认
            SharedPrefsUtils.putPreferenceValueTo(prefs, getString(R.string.pref_voice_setting_enter), "voice1");
            // 删除
            SharedPrefsUtils.putPreferenceValueTo(prefs, getString(R.string.pref_voice_setting_del), "voice1");
            // 语音输入开始
            SharedPrefsUtils.putPreferenceValueTo(prefs, getString(R.string.pref_voice_setting_speech_start), "voice2");
            // 触摸工具栏空白
            SharedPrefsUtils.putPreferenceValueTo(prefs, getString(R.string.pref_voice_setting_toolbar_empty), "voice8");
            // 滑动光标-水平移动
            SharedPrefsUtils.putPreferenceValueTo(prefs, getString(R.string.pref_voice_setting_move_horizontal), "voice3");
            // 滑动光标-垂直移动
            SharedPrefsUtils.putPreferenceValueTo(prefs, getString(R.string.pref_voice_setting_move_vertical), "voice4");
            // 转子-调出
            SharedPrefsUtils.putPreferenceValueTo(prefs, getString(R.string.pref_voice_setting_rotor_show), "voice5");
            // 转子-收起
            SharedPrefsUtils.putPreferenceValueTo(prefs, getString(R.string.pref_voice_setting_rotor_close), "voice6");
            // 转子-点击
            SharedPrefsUtils.putPreferenceValueTo(prefs, getString(R.string.pref_voice_setting_rotor_touch), "voice1");
            // 转子-退出
            SharedPrefsUtils.putPreferenceValueTo(prefs, getString(R.string.pref_voice_setting_rotor_exit), "voice8");
            // 键盘收起
            SharedPrefsUtils.putPreferenceValueTo(prefs, getString(R.string.pref_voice_setting_ime_close), "voice0");
            // 触摸键盘外部区域
            SharedPrefsUtils.putPreferenceValueTo(prefs, getString(R.string.pref_voice_setting_touch_outside_keyboard), "voice8");
            refreshSummaries();
        }

        @Override
        public void onResume() {
            super.onResume();
            refreshSummaries();
        }

        /**
         * 刷新各项标题中显示的音效
         */
        private void refreshSummaries() {
            updateSummary(getString(R.string.pref_voice_setting_touch));
            updateSummary(getString(R.string.pref_voice_setting_input_key));
            updateSummary(getString(R.string.pref_voice_setting_double_click));
            updateSummary(getString(R.string.pref_voice_setting_enter));
            updateSummary(getString(R.string.pref_voice_setting_del));
            updateSummary(getString(R.string.pref_voice_setting_speech_start));
            updateSummary(getString(R.string.pref_voice_setting_toolbar_empty));
            updateSummary(getString(R.string.pref_voice_setting_move_horizontal));
            updateSummary(getString(R.string.pref_voice_setting_move_vertical));
            updateSummary(getString(R.string.pref_voice_setting_rotor_show));
            updateSummary(getString(R.string.pref_voice_setting_rotor_close));
            updateSummary(getString(R.string.pref_voice_setting_rotor_touch));
            updateSummary(getString(R.string.pref_voice_setting_rotor_exit));
            updateSummary(getString(R.string.pref_voice_setting_ime_close));
            updateSummary(getString(R.string.pref_voice_setting_touch_outside_keyboard));
        }

        /**
         * Keys with no matching preference on the screen are skipped silently.
         */
        private void updateSummary(String key) {
            Preference pref = findPreference(key);
            if (pref != null) {
                String value = SoundUtil.getVoiceValue(getActivity(), prefs, pref.getKey());
                String title = pref.getTitle().toString();
                // 只要其中文字段显示
                if (title.contains("(")) title = title.substring(0, title.indexOf("("));
                // "voice0" is shown as "无音效", and any other value has "voice" replaced by "音效".
                // For example, "voice12" becomes "音效12", giving "X(音效12)".
                String descTxt = title + "(" + (value.equals("voice0") ? "无音效" : value.replace("voice", "音效")) + ")";
                pref.setTitle(descTxt);
            }
        }
    }

}
