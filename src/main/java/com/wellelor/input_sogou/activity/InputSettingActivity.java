/*
 * Shows the input settings from R.xml.input_setting, stored in "ime_config_file", and keeps the
 * double-pinyin plan entry's summary and enabled state in step with the stored values. The
 * activity listens for any preference change from onCreate to onDestroy and calls refreshSummary.
 * The fragment also refreshes on creation and on each preference click.
 */
package com.wellelor.input_sogou.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

import app.settings.SettingsFragment;

public class InputSettingActivity extends BaseActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private InputSettingFragment fragment;

    private SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.input_setting));
        setContentView(R.layout.activity_main);
        FragmentManager fragmentManager = getFragmentManager();
        // Reuses a fragment restored after recreation instead of adding a second one.
        fragment = (InputSettingFragment) fragmentManager.findFragmentById(R.id.main);
        if (fragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragment = new InputSettingFragment();
            fragmentTransaction.add(R.id.main, fragment);
            fragmentTransaction.commit();
        }
        prefs = SharedPrefsUtils.getPreferences(getActivity(), "ime_config_file");
        // Registered for the activity's whole life, so changes made through the fragment's own
        // widgets also refresh the summary.
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (fragment != null) {
            InputSettingFragment.refreshSummary(fragment);
        }
    }

    public static class InputSettingFragment extends SettingsFragment {

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getPreferenceManager().setSharedPreferencesName("ime_config_file");
            addPreferencesFromResource(R.xml.input_setting);
            updatePinyinSummary();
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                             Preference preference) {
            updatePinyinSummary();
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        private void updatePinyinSummary() {
            // Null when the XML has no such entry, in which case nothing is updated.
            ListPreference pinyinSummaryPref = (ListPreference) findPreference(getString(R.string.pref_double_pinyin_plan));
            if (pinyinSummaryPref != null) {
                // The stored value is read as a String with default "2". Its index in the values
                // array picks the name at the same index in the names array, so both arrays must
                // stay in the same order. If nothing matches, the previous summary stays.
                String mSupportheDoublePinyinMethod = (String)SharedPrefsUtils.getPreferenceValue(getActivity(), "ime_config_file", getString(R.string.pref_double_pinyin_plan), "2");
                String[] mSupportheDoublePinyinNames = getResources().getStringArray(R.array.double_pinyin_plan);
                String[] mSupportheDoublePinyinValues = getResources().getStringArray(R.array.double_pinyin_plan_value);
                for (int i = 0; i < mSupportheDoublePinyinValues.length; i++) {
                    if (mSupportheDoublePinyinMethod.equals(mSupportheDoublePinyinValues[i])) {
                        pinyinSummaryPref.setSummary(mSupportheDoublePinyinNames[i]);
                        break;
                    }
                }
                // The plan can be changed only while double pinyin is switched on; the default of
                // false keeps it disabled.
                boolean enable = (Boolean) SharedPrefsUtils.getPreferenceValue(getActivity(), "ime_config_file", getString(R.string.pref_double_pinyin_enable), Boolean.FALSE);
                pinyinSummaryPref.setEnabled(enable);
            }
        }

        public static void refreshSummary(InputSettingFragment fragment){
            fragment.updatePinyinSummary();
        }
    }
}
