/*
 * Shows the speech settings screen for the letter keyboard: the activity hosts one preference
 * fragment that reads and writes the "ime_config_file" shared preferences. The fragment builds a
 * list of speech engines, with four built-in entries placed in front of those returned by
 * TtsEngines, and lets the user pick one in a single-choice dialog that stores both its label and
 * its package. The stored package decides which engine-specific groups and global options are on
 * screen. A change listener refreshes every summary on each write and broadcasts the loaded
 * TtsConfig. It also re-runs the visibility rules when the engine package or the Volc role key
 * changes.
 */
package com.wellelor.input_sogou.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.TtsEngineInfo;
import com.wellelor.input_sogou.tts.ParcelableTTSSetting;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.view.SeekBarPreference;

import app.settings.SettingsFragment;
import app.tts.TtsEngines;
import tts.engine.TtsConfig;

import java.util.ArrayList;

public class TtsSettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("字母键盘语音设置");
        setContentView(R.layout.activity_main);
        // Only on a fresh start: after recreation the FragmentManager restores the fragment
        // itself, so adding it here again would stack a second copy in R.id.main.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            TtsSettingFragment settingFragment = new TtsSettingFragment();
            transaction.add(R.id.main, settingFragment);
            transaction.commit();
        }
    }

    /**
     * Holds a reference to every preference it may hide, because a removed preference can no
     * longer be found with findPreference, and these fields are what let updateEngineVisibility
     * add it back later.
     */
    public static class TtsSettingFragment extends SettingsFragment implements Preference.OnPreferenceClickListener {
        public SharedPreferences prefs;
        /**
         * Kept in a field because SharedPreferences holds its change listeners only weakly, and a
         * listener referenced nowhere else could be collected and stop firing.
         */
        public SettingsChangeListener settingsListener;
        public ListPreference rolePref;
        public ListPreference engRolePref;
        public ListPreference engWordStylePref;
        public ListPreference digitStylePref;
        public ListPreference volumeEnhancePref;
        public Preference chTtsCategory;
        public Preference engTtsCategory;
        public SeekBarPreference volumePref;
        public SeekBarPreference pitchPref;
        public SeekBarPreference speedUpPitchPref;
        public SeekBarPreference ratePref;
        public SeekBarPreference engVolumePref;
        public SeekBarPreference engPitchPref;
        public SeekBarPreference engSpeedUpPitchPref;
        public SeekBarPreference engRatePref;
        public PreferenceCategory globalCategory;
        public ListPreference speedRatioPref;
        public Preference libraryPref;
        public PreferenceCategory volcCategory;
        public ListPreference volcRolePref;
        public SeekBarPreference volcVolumePref;
        public SeekBarPreference volcPitchPref;
        public SeekBarPreference volcSpeedUpPitchPref;
        public SeekBarPreference volcSpeedPref;
        public ListPreference volcEmotionPref;
        public PreferenceCategory xunfeiCategory;


        public ListPreference xunfeiRolePref;

        public SeekBarPreference xunfeiVolumePref;

        public SeekBarPreference xunfeiPitchPref;

        public SeekBarPreference xunfeiSpeedUpPitchPref;

        public SeekBarPreference xunfeiSpeedPref;
        public ListPreference xunfeiWordStylePref;
        public ListPreference xunfeiNumberStylePref;
        public PreferenceCategory vivoCategory;

        public ListPreference vivoRolePref;

        public SeekBarPreference vivoVolumePref;

        public SeekBarPreference vivoSpeedPref;

        public SeekBarPreference vivoPitchPref;

        public ListPreference vivoEmotionPref;
        /**
         * Engine choices for the library dialog, in display order; loadEngines replaces the list
         * and puts the four built-in entries at positions 0 to 3.
         */
        public ArrayList<TtsEngineInfo> engines = new ArrayList<>();


        @Override
        public void onCreate(@Nullable Bundle bundle) {
            super.onCreate(bundle);
            // The file name must be set before addPreferencesFromResource so the XML preferences
            // read and write this file rather than the default one.
            getPreferenceManager().setSharedPreferencesName("ime_config_file");
            addPreferencesFromResource(R.xml.tts_setting);
            prefs = getPreferenceManager().getSharedPreferences();
            settingsListener = new SettingsChangeListener();
            prefs.registerOnSharedPreferenceChangeListener(settingsListener);
            globalCategory = (PreferenceCategory) findPreference("category_global_tts");
            chTtsCategory = findPreference("category_ch_tts");
            engTtsCategory = findPreference("category_eng_tts");

            rolePref = (ListPreference) findPreference("role");
            digitStylePref = (ListPreference) findPreference("digit_style");
            engRolePref = (ListPreference) findPreference("eng_role");
            engWordStylePref = (ListPreference) findPreference("eng_word_style");
            volumeEnhancePref = (ListPreference) findPreference("volume_enhance");
            speedRatioPref = (ListPreference) findPreference("speed_ratio");


            volumePref = (SeekBarPreference) findPreference("volume");
            pitchPref = (SeekBarPreference) findPreference("pitch");
            speedUpPitchPref = (SeekBarPreference) findPreference("speed_up_pitch");
            ratePref = (SeekBarPreference) findPreference("rate");

            engVolumePref = (SeekBarPreference) findPreference("eng_volume");
            engPitchPref = (SeekBarPreference) findPreference("eng_pitch");
            engSpeedUpPitchPref = (SeekBarPreference) findPreference("eng_speed_up_pitch");
            engRatePref = (SeekBarPreference) findPreference("eng_rate");

            libraryPref = findPreference("tts_speak_library");
            libraryPref.setOnPreferenceClickListener(this);

            volcCategory = (PreferenceCategory) findPreference("category_volc_tts");
            volcRolePref = (ListPreference) findPreference("volc_tts_role");
            volcVolumePref = (SeekBarPreference) findPreference("volc_tts_volume");
            volcPitchPref = (SeekBarPreference) findPreference("volc_tts_pitch");
            volcSpeedUpPitchPref = (SeekBarPreference) findPreference("volc_tts_speed_up_pitch");
            volcSpeedPref = (SeekBarPreference) findPreference("volc_tts_speed");
            volcEmotionPref = (ListPreference) findPreference("volc_tts_emotion");


            xunfeiCategory = (PreferenceCategory) findPreference("category_xunfei_aikit_tts");
            // Xunfei keys come from string resources, unlike the literal keys used for the other
            // groups, so those resources must match the keys declared in tts_setting.
            xunfeiRolePref = (ListPreference) findPreference(getString(R.string.pref_key_xunfei_aikit_tts_role));
            xunfeiVolumePref = (SeekBarPreference) findPreference(getString(R.string.pref_key_xunfei_aikit_tts_volume));
            xunfeiPitchPref = (SeekBarPreference) findPreference(getString(R.string.pref_key_xunfei_aikit_tts_pitch));
            xunfeiSpeedUpPitchPref = (SeekBarPreference) findPreference(getString(R.string.pref_key_xunfei_aikit_tts_speed_up_pitch));
            xunfeiSpeedPref = (SeekBarPreference) findPreference(getString(R.string.pref_key_xunfei_aikit_tts_speed));
            xunfeiWordStylePref = (ListPreference) findPreference(getString(R.string.pref_key_xunfei_aikit_tts_word_style));
            xunfeiNumberStylePref = (ListPreference) findPreference(getString(R.string.pref_key_xunfei_aikit_tts_number_style));

            vivoCategory = (PreferenceCategory) findPreference("category_vivo_tts");
            vivoRolePref = (ListPreference) findPreference("pref_key_vivo_tts_role");
            vivoVolumePref = (SeekBarPreference) findPreference("pref_key_vivo_tts_volume");
            vivoSpeedPref = (SeekBarPreference) findPreference("pref_key_vivo_tts_speed");
            vivoPitchPref = (SeekBarPreference) findPreference("pref_key_vivo_tts_pitch");
            vivoEmotionPref = (ListPreference) findPreference("pref_key_vivo_tts_emotion");

            // Order matters: loadEngines needs prefs and libraryPref, updateEngineVisibility needs
            // every category field, and refreshSummaries needs every slider; the saved package
            // defaults to "toReading", which hides all engine groups.
            loadEngines();
            String libraryPackage = prefs.getString("tts_library_package", "toReading");
            updateEngineVisibility(libraryPackage);
            // The Volc role defaults to "can_can", the one role for which updateEmotionPref keeps
            // the emotion list.
            String role = prefs.getString("volc_tts_role", "can_can");
            updateEmotionPref(libraryPackage, role);
            refreshSummaries();

        }

        @Override
        public void onPause() {
            super.onPause();
            // Writes made while paused trigger no summary refresh and no broadcast; onResume
            // registers the listener again.
            prefs.unregisterOnSharedPreferenceChangeListener(settingsListener);
        }

        @Override
        public void onResume() {
            super.onResume();
            prefs.registerOnSharedPreferenceChangeListener(settingsListener);
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        @Override
        public boolean onPreferenceClick(final Preference preference) {
            // In this file only libraryPref is given this fragment as its click listener;
            // returning false lets the default preference handling continue.
            switch (preference.getKey()) {
                case "tts_speak_library":
                    int length = engines.size();
                    final ArrayList<String> packages = new ArrayList<>();
                    final ArrayList<String> titles = new ArrayList<>();
                    // The value under "tts_library" is the engine label written by applyLibrary,
                    // so it is matched against titles, not packages; when nothing is stored, the
                    // to_reading string is used.
                    String libraryPackage = (String) SharedPrefsUtils.getPreferenceValueFrom(prefs, "tts_library", getString(R.string.to_reading));

                    // packages and titles are filled in step, so the same index names the same
                    // engine in both; the voiceback package is left out of the dialog.
                    for (int i = 0; i < length; i++) {
                        String pkg = engines.get(i).name;
                        if (pkg.equals("com.wellelor.voiceback")) {
                            continue;
                        }
                        titles.add(engines.get(i).label);
                        packages.add(engines.get(i).name);
                    }
                    String[] list = new String[titles.size()];
                    // Stays -1 when no title matches the stored label; for example, with titles
                    // starting to_reading, 内置悦声语音 and a stored 内置悦声语音, it becomes 1.
                    int checkedItem = -1;
                    for (int i = 0; i < titles.size(); i++) {
                        list[i] = titles.get(i);
                        if (libraryPackage.equals(titles.get(i))) {
                            checkedItem = i;
                        }
                    }
                    DialogUtils.showSingleChoiceDialogWithOk(getActivity(), "请选择语音库", list, checkedItem, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // i is the position picked in the list, which lines up with packages
                            // and titles because both were built in the same loop.
                            applyLibrary(packages.get(i), titles.get(i));
                            dialogInterface.cancel();
                        }
                    });
                    break;
                default:
                    break;
            }
            return false;
        }

        /**
         * Stores the label under "tts_library", which is used for the title and the checked item,
         * and the package under "tts_library_package", which is used for visibility; the change
         * listener reacts to the package key by reshowing the matching groups.
         */
        public final void applyLibrary(String pkg, String libraryName) {
            libraryPref.setTitle(getString(R.string.tts_speak_library, libraryName));
            SharedPrefsUtils.putPreferenceValueTo(prefs, "tts_library", libraryName);
            SharedPrefsUtils.putPreferenceValueTo(prefs, "tts_library_package", pkg);
        }

        public void refreshSummaries() {
            // config may be null; the English word style and volume boost summaries are then left
            // unchanged while all the others are still set.
            TtsConfig config = TtsConfig.load(getActivity());
            rolePref.setSummary(rolePref.getEntry());
            digitStylePref.setSummary(digitStylePref.getEntry());
            engRolePref.setSummary(engRolePref.getEntry());
            // engWordStyle is used directly as an index into tts_en_style_list, so its value picks
            // the entry by position.
            if (config != null) engWordStylePref.setSummary(getResources().getStringArray(R.array.tts_en_style_list)[config.engWordStyle]);

            String[] values = getResources().getStringArray(R.array.pref_tts_volume_enhance_values);
            for (int i = 0; config != null && i < values.length; i++) {
                // Each entry value is compared as an exact float with the loaded boost; when none
                // matches, the summary keeps its previous text.
                if (Float.parseFloat(values[i]) == config.volumeEnhance) {
                    volumeEnhancePref.setSummary(getResources().getStringArray(R.array.pref_tts_volume_enhance_entries)[i]);
                    break;
                }
            }

            // The Chinese and English sliders store steps that are shown multiplied by five, so a
            // stored 20 reads as 100%; speed-up pitch is shown as stored.
            int volume = prefs.getInt(volumePref.getKey(), volumePref.defaultValue) * 5;
            int pitch = prefs.getInt(pitchPref.getKey(), pitchPref.defaultValue) * 5;
            int suppitch = prefs.getInt(speedUpPitchPref.getKey(), speedUpPitchPref.defaultValue);
            int rate = prefs.getInt(ratePref.getKey(), ratePref.defaultValue) * 5;

            volumePref.setSummary(volume + "%");
            pitchPref.setSummary(pitch + "%");
            speedUpPitchPref.setSummary(suppitch + "%");
            ratePref.setSummary(rate + "%");


            volume = prefs.getInt(engVolumePref.getKey(), engVolumePref.defaultValue) * 5;
            pitch = prefs.getInt(engPitchPref.getKey(), engPitchPref.defaultValue) * 5;
            suppitch = prefs.getInt(engSpeedUpPitchPref.getKey(), engSpeedUpPitchPref.defaultValue);
            rate = prefs.getInt(engRatePref.getKey(), engRatePref.defaultValue) * 5;

            engVolumePref.setSummary(volume + "%");
            engPitchPref.setSummary(pitch + "%");
            engSpeedUpPitchPref.setSummary(suppitch + "%");
            engRatePref.setSummary(rate + "%");


            // The other engines scale by each slider's maximum with integer division: 30 of a
            // maximum 60 gives 30*100/60 = 50%, and 7 of 15 gives 700/15 truncated to 46%.
            volume = prefs.getInt(volcVolumePref.getKey(), volcVolumePref.defaultValue) * 100 / volcVolumePref.getMaxValue();
            pitch = prefs.getInt(volcPitchPref.getKey(), volcPitchPref.defaultValue) * 100 / volcPitchPref.getMaxValue();
            suppitch = prefs.getInt(volcSpeedUpPitchPref.getKey(), volcSpeedUpPitchPref.defaultValue) * 100 / volcSpeedUpPitchPref.getMaxValue();
            rate = prefs.getInt(volcSpeedPref.getKey(), volcSpeedPref.defaultValue) * 100 / volcSpeedPref.getMaxValue();

            volcVolumePref.setSummary(volume + "%");
            volcPitchPref.setSummary(pitch + "%");
            volcSpeedUpPitchPref.setSummary(suppitch + "%");
            volcSpeedPref.setSummary(rate + "%");


            // vivoCategory
            volume = prefs.getInt(vivoVolumePref.getKey(), vivoVolumePref.defaultValue) * 100 / vivoVolumePref.getMaxValue();
            pitch = prefs.getInt(vivoPitchPref.getKey(), vivoPitchPref.defaultValue) * 100 / vivoPitchPref.getMaxValue();
            rate = prefs.getInt(vivoSpeedPref.getKey(), vivoSpeedPref.defaultValue) * 100 / vivoSpeedPref.getMaxValue();

            // Vivo has no speed-up pitch slider, so only three summaries are set for it.
            vivoVolumePref.setSummary(volume + "%");
            vivoPitchPref.setSummary(pitch + "%");
            vivoSpeedPref.setSummary(rate + "%");


            // Xunfei AI kit
            volume = prefs.getInt(xunfeiVolumePref.getKey(), xunfeiVolumePref.defaultValue) * 100 / xunfeiVolumePref.getMaxValue();
            pitch = prefs.getInt(xunfeiPitchPref.getKey(), xunfeiPitchPref.defaultValue) * 100 / xunfeiPitchPref.getMaxValue();
            suppitch = prefs.getInt(xunfeiSpeedUpPitchPref.getKey(), xunfeiSpeedUpPitchPref.defaultValue) * 100 / xunfeiSpeedUpPitchPref.getMaxValue();
            rate = prefs.getInt(xunfeiSpeedPref.getKey(), xunfeiSpeedPref.defaultValue) * 100 / xunfeiSpeedPref.getMaxValue();

            xunfeiVolumePref.setSummary(volume + "%");
            xunfeiPitchPref.setSummary(pitch + "%");
            xunfeiSpeedUpPitchPref.setSummary(suppitch + "%");
            xunfeiSpeedPref.setSummary(rate + "%");
        }

        /**
         * Each add(0, …) pushes the earlier entries right, so the final order is toReading,
         * com.wellelor.input_sogou, the fake_volc package, the fake_xunfei package, then whatever
         * TtsEngines.queryTtsEngines returned; these package names are the ones
         * updateEngineVisibility tests.
         */
        public final void loadEngines() {
            engines = TtsEngines.queryTtsEngines(getActivity());
            TtsEngineInfo fakeXunfei = new TtsEngineInfo();
            fakeXunfei.label = "内置悦声新科大语音";
            fakeXunfei.name = "com.wellelor.fake_xunfei_ai_kit_tts";
            engines.add(0, fakeXunfei);
            // 仿火山引擎
            TtsEngineInfo fakeVolcEngine = new TtsEngineInfo();
            fakeVolcEngine.label = "内置悦声自然语音";
            fakeVolcEngine.name = "com.wellelor.input_sogou.fake_volc_tts";
            engines.add(0, fakeVolcEngine);
            TtsEngineInfo bjhd = new TtsEngineInfo();
            bjhd.label = "内置悦声语音";
            bjhd.name = "com.wellelor.input_sogou";
            engines.add(0, bjhd);
            TtsEngineInfo toReading = new TtsEngineInfo();
            toReading.label = getString(R.string.to_reading);
            toReading.name = "toReading";
            engines.add(0, toReading);
            // If the stored value equals an engine's name, it is swapped for that engine's label;
            // otherwise the stored text goes into the title as it is.
            String libraryPackage = (String) SharedPrefsUtils.getPreferenceValueFrom(prefs, "tts_library", toReading.label);
            for (int i = 0; i < engines.size(); i++) {
                if (engines.get(i).name.equals(libraryPackage)) {
                    libraryPackage = engines.get(i).label;
                    break;
                }
            }
            libraryPref.setTitle(getString(R.string.tts_speak_library, libraryPackage));
        }

        /**
         * Runs with the stored package both at start and on every change, so each branch both adds
         * the groups it needs and removes the rest. For example, switching from the Volc package
         * to com.wellelor.input_sogou brings back the Chinese and English groups and removes the
         * Volc group.
         */
        public final void updateEngineVisibility(String pkg) {
            final boolean isToReading = TextUtils.equals(pkg, "toReading");
            final boolean isBjhd = TextUtils.equals(pkg, "com.wellelor.input_sogou");
            final boolean isVolc = TextUtils.equals(pkg, "com.wellelor.input_sogou.fake_volc_tts");
            final boolean isVivo = TextUtils.equals(pkg, "com.wellelor.vivo");
            final boolean isXunfei = TextUtils.equals(pkg, "com.wellelor.fake_xunfei_ai_kit_tts");

            // A null package, or any package not tested above, takes the other-engines branch:
            // speed ratio only and no engine groups; "toReading" is caught first.
            final boolean isOtherEngines = !(isBjhd || isVolc || isVivo || isXunfei);
            // With toReading, every engine group and both global tuning options are hidden.
            if (isToReading) {
                getPreferenceScreen().removePreference(chTtsCategory);
                getPreferenceScreen().removePreference(engTtsCategory);
                getPreferenceScreen().removePreference(volcCategory);
                getPreferenceScreen().removePreference(xunfeiCategory);
                getPreferenceScreen().removePreference(vivoCategory);
                globalCategory.removePreference(volumeEnhancePref);
                globalCategory.removePreference(speedRatioPref);
            } else if (isOtherEngines) {
                globalCategory.addPreference(speedRatioPref);
                globalCategory.removePreference(volumeEnhancePref);
                getPreferenceScreen().removePreference(chTtsCategory);
                getPreferenceScreen().removePreference(engTtsCategory);
                getPreferenceScreen().removePreference(volcCategory);
                getPreferenceScreen().removePreference(xunfeiCategory);
                getPreferenceScreen().removePreference(vivoCategory);
            } else if (isBjhd) {
                getPreferenceScreen().addPreference(chTtsCategory);
                getPreferenceScreen().addPreference(engTtsCategory);
                globalCategory.addPreference(speedRatioPref);
                globalCategory.addPreference(volumeEnhancePref);
                getPreferenceScreen().removePreference(volcCategory);
                getPreferenceScreen().removePreference(xunfeiCategory);
                getPreferenceScreen().removePreference(vivoCategory);

            } else if (isVolc) {
                globalCategory.addPreference(speedRatioPref);
                globalCategory.addPreference(volumeEnhancePref);
                getPreferenceScreen().addPreference(volcCategory);
                getPreferenceScreen().removePreference(chTtsCategory);
                getPreferenceScreen().removePreference(xunfeiCategory);
                getPreferenceScreen().removePreference(engTtsCategory);
                getPreferenceScreen().removePreference(vivoCategory);
            } else if (isVivo) {
                getPreferenceScreen().addPreference(vivoCategory);

                globalCategory.removePreference(volumeEnhancePref);
                globalCategory.removePreference(speedRatioPref);

                getPreferenceScreen().removePreference(chTtsCategory);
                getPreferenceScreen().removePreference(engTtsCategory);
                getPreferenceScreen().removePreference(xunfeiCategory);
                getPreferenceScreen().removePreference(volcCategory);
            } else if (isXunfei) {
                getPreferenceScreen().addPreference(xunfeiCategory);

                globalCategory.addPreference(speedRatioPref);
                globalCategory.addPreference(volumeEnhancePref);

                getPreferenceScreen().removePreference(chTtsCategory);
                getPreferenceScreen().removePreference(engTtsCategory);
                getPreferenceScreen().removePreference(vivoCategory);
                getPreferenceScreen().removePreference(volcCategory);
            }
        }

        /**
         * Acts only when the Volc package is selected: role "can_can" shows the emotion list and
         * any other role removes it; with another engine, or a null argument, it returns without
         * change.
         */
        public final void updateEmotionPref(String pkg, String role) {
            if (pkg == null || role == null) return;
            if (!TextUtils.equals(pkg, "com.wellelor.input_sogou.fake_volc_tts")) return;
            if (TextUtils.equals(role, "can_can")) {
                // Looking the item up inside the group first means it is added only when it is not
                // already there.
                Preference volcEmotion = volcCategory.findPreference("volc_tts_emotion");
                if (volcEmotion == null) {
                    volcCategory.addPreference(volcEmotionPref);
                }
            } else {
                volcCategory.removePreference(volcEmotionPref);
            }
        }

        /**
         * Bridges preference writes to the screen and to other components; it is registered only
         * while the fragment is resumed.
         */
        public class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {

            public SettingsChangeListener() {
            }

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {
                // Runs for every key written to this file, so summaries stay current for any
                // slider or list.
                refreshSummaries();
                // 切换引擎或者音色、语调、语速等，发送广播
                Intent mIntent = new Intent();
                // 设置intent的动作为com.wellelor.action.second_tts_setting_change
                mIntent.setAction("com.wellelor.action.second_tts_setting_change");
                // The broadcast is sent even when no config loads; receivers then get the action
                // without the "tts" extra.
                TtsConfig config = TtsConfig.load(getActivity());
                if (config != null) {
                    ParcelableTTSSetting ttsSetting = new ParcelableTTSSetting(config);
                    // 将Bundle对象（extras）作为数据添加到Intent对象mIntent中
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("tts", ttsSetting);
                    mIntent.putExtras(bundle);
                }
                getActivity().sendBroadcast(mIntent);
                // Visibility follows the package key, not the label, so only a write to
                // "tts_library_package" regroups the screen; any exception there is printed and
                // ignored.
                if (TextUtils.equals(s, "tts_library_package")) {
                    try {
                        String pkg = sharedPreferences.getString(s, "toReading");
                        updateEngineVisibility(pkg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (TextUtils.equals(s, "volc_tts_role")) {
                    String libraryPackage = prefs.getString("tts_library_package", "toReading");
                    String role = prefs.getString("volc_tts_role", "can_can");
                    updateEmotionPref(libraryPackage, role);

                }
            }
        }
    }
}
