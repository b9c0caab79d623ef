/*
 * Shows the input-way settings from R.xml.input_way, stored in "ime_config_file", in a plain
 * preference fragment with no extra logic.
 */
package com.wellelor.input_sogou.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;

import app.settings.SettingsFragment;

public class InputWayActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.input_way));
        setContentView(R.layout.activity_main);
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            InputWayFragment fragment = new InputWayFragment();
            fragmentTransaction.add(R.id.main, fragment);
            fragmentTransaction.commit();
        }
    }

    public static class InputWayFragment extends SettingsFragment implements Preference.OnPreferenceChangeListener {
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set before inflating so that the XML preferences read and write that file.
            getPreferenceManager().setSharedPreferencesName("ime_config_file");
            addPreferencesFromResource(R.xml.input_way);
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // For any preference that uses this listener, returning false rejects the new value
            // and nothing is stored.
            return false;
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }
}
