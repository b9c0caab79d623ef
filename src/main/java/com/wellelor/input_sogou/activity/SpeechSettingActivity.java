/*
 * Hosts the speech input settings screen, whose values live in the "ime_config_file" preferences
 * file. The activity adds the settings fragment to the container only when none is already there,
 * then listens to that same file so that any change makes the fragment rewrite its list summaries.
 * On the first resume it reads an optional "clickKey" extra from the launching intent and passes
 * it to the fragment, which opens the recognizer engine dialog directly when that key is given.
 */
package com.wellelor.input_sogou.activity;

import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.speech.SpeechRecognitionEnginePref;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

import app.settings.SettingsFragment;

public class SpeechSettingActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    public SpeechSettingFragment fragment;
    public SharedPreferences preferences;
    /**
     * Set on the first onResume so that the intent's "clickKey" extra is acted on once per
     * activity instance and not on every later resume.
     */
    public boolean handled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_speech_settings));
        setContentView(R.layout.activity_main);
        // The fragment manager restores the fragment itself after recreation, so a new one is
        // created and added only when the container is empty; otherwise two fragments would be
        // stacked.
        fragment = (SpeechSettingFragment) getFragmentManager().findFragmentById(R.id.main);
        if (fragment == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            fragment = new SpeechSettingFragment();
            transaction.add(R.id.main, fragment);
            transaction.commit();
        }
        // Uses the same file name that the fragment gives its preference manager, so writes made
        // through the preference widgets reach this listener.
        preferences = SharedPrefsUtils.getPreferences(getActivity(), "ime_config_file");
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (preferences != null){
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Handle the key passed by the caller only once
        if (!handled) {
            handled = true;
            String clickKey = getIntent().getStringExtra("clickKey");
            if (clickKey != null) {
                fragment.handleClickKey(clickKey);
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (fragment != null){
            fragment.refreshSummaries();
        }
    }

    public static class SpeechSettingFragment extends SettingsFragment {

        /**
         * Only the "voice_recognizer_engine" key does anything here; any other key is ignored.
         */
        public void handleClickKey(String clickKey) {
            if (clickKey.equals("voice_recognizer_engine")) {
                SpeechRecognitionEnginePref pref = (SpeechRecognitionEnginePref) findPreference("voice_recognizer_engine");
                if (pref != null) {
                    pref.openDialog();
                }
            }
        }

        public void refreshSummaries() {
            updateSummaries();
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getPreferenceManager().setSharedPreferencesName("ime_config_file");
            addPreferencesFromResource(R.xml.speech_setting);
            updateSummaries();
        }

        /**
         * Each list summary comes from two parallel resource arrays: the stored string value is
         * searched for in the values array, and the label at the same index becomes the summary.
         * If nothing matches, the summary keeps its previous text.
         */
        public final void updateSummaries() {
            ListPreference listPreferenceArea = (ListPreference) findPreference(getString(R.string.pref_key_speech_area));
            if (listPreferenceArea != null) {
                String value = (String) SharedPrefsUtils.getPreferenceValue(getActivity(), "ime_config_file", getString(R.string.pref_key_speech_area), "0");
                String[] entries = getResources().getStringArray(R.array.voiceinput_speecharea_list);
                String[] values = getResources().getStringArray(R.array.voiceinput_speecharea_list_index);
                // The loop is bounded by the entries array but indexes values, so the two arrays
                // must have the same length.
                for (int i = 0; i < entries.length; i++) {
                    if (value.equals(values[i])) {
                        listPreferenceArea.setSummary(entries[i]);
                        break;
                    }
                }
            }

            ListPreference listPreferenceTiggerDelay = (ListPreference) findPreference(getString(R.string.pref_long_press_space_trigger));
            if (listPreferenceTiggerDelay != null) {
                String[] title = getResources().getStringArray(R.array.key_long_press_delay_titles);
                String[] values = getResources().getStringArray(R.array.key_long_press_delay_value);
                // Falls back to "1" when no delay is stored, just as the area lookup above falls
                // back to "0".
                String value = (String) SharedPrefsUtils.getPreferenceValue(getActivity(), "ime_config_file", getString(R.string.pref_long_press_space_trigger), "1");
                for (int i = 0; i < values.length; i++) {
                    if (values[i].equals(value)) {
                        listPreferenceTiggerDelay.setSummary(title[i]);
                        break;
                    }
                }
            }
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // The summaries are refreshed before the click is handed to the base class.
            updateSummaries();
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
    }
}
