/*
 * Settings screen for twelve fuzzy-pinyin checkboxes plus an all-on box, stored in the
 * "ime_config_file" preferences together with a combined int mask under pref_fuzzy_status.
 * FuzzyFragment binds the boxes and keeps the all-on box and the twelve pair boxes consistent
 * through change listeners. saveStatus recomputes the mask on creation, on each preference click,
 * on pause, and whenever the activity hears a preference change. The activity listens only between
 * onResume and onPause and forwards each change to the fragment through refreshStatus.
 */
package com.wellelor.input_sogou.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

import app.settings.SettingsFragment;

public class FuzzySettingActivity extends BaseActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Either found again after recreation or newly added in onCreate; the listener skips the
     * refresh while it is null.
     */
    private FuzzyFragment fuzzyFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_fuzzy));
        setContentView(R.layout.activity_main);
        FragmentManager fragmentManager = getFragmentManager();
        // On recreation the fragment manager has already restored the fragment into R.id.main, so
        // a new one is added only when none is found.
        fuzzyFragment = (FuzzyFragment) fragmentManager.findFragmentById(R.id.main);
        if (fuzzyFragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fuzzyFragment = new FuzzyFragment();
            fragmentTransaction.add(R.id.main, fuzzyFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered while shown, after the fragment has bound its checkboxes.
        SharedPrefsUtils.getPreferences(this, "ime_config_file").registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops mask recomputes while the screen is hidden; the fragment's onPause writes the mask
        // once on leaving.
        SharedPrefsUtils.getPreferences(this, "ime_config_file").unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key change, including the mask key itself, rebuilds the mask from the boxes as they
        // currently stand.
        if (fuzzyFragment != null) {
            FuzzyFragment.refreshStatus(fuzzyFragment);
        }
    }

    /**
     * Holds one CheckBoxPreference per fuzzy pair. The field order matches the bit order in
     * saveStatus, from z/zh at bit 0 to uang/uan at bit 11.
     */
    public static class FuzzyFragment extends SettingsFragment {

        private CheckBoxPreference allPref;
        private CheckBoxPreference zZhPref;
        private CheckBoxPreference cChPref;
        private CheckBoxPreference sShPref;
        private CheckBoxPreference nLPref;
        private CheckBoxPreference hFPref;
        private CheckBoxPreference rLPref;
        private CheckBoxPreference kGPref;

        private CheckBoxPreference angAnPref;
        private CheckBoxPreference engEnPref;
        private CheckBoxPreference ingInPref;
        private CheckBoxPreference iangIanPref;
        private CheckBoxPreference uangUanPref;

        /**
         * (512 << 3) - 1 is 4096 - 1 = 4095, which sets the low twelve bits, the same bits 0 to 11
         * that the twelve boxes use in saveStatus.
         */
        private static int FUZZY_MASK = (512 << 3) - 1;

        private SharedPreferences prefs;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Set before inflating the XML so the boxes read and store their values in the same
            // file the mask is written to.
            getPreferenceManager().setSharedPreferencesName("ime_config_file");
            addPreferencesFromResource(R.xml.fuzzy_setting);

            prefs = SharedPrefsUtils.getPreferences(getActivity(), "ime_config_file");

            allPref = (CheckBoxPreference) findPreference(getResources()
                    .getString(R.string.pref_all_fuzzy));
            // Checking or unchecking the all-on box pushes the same state to all twelve pair
            // boxes; returning true lets the box store its own new value.
            allPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    if (newValue.equals(true)) {
                        setAllChecked(true);
                    } else {
                        setAllChecked(false);
                    }

                    return true;
                }
            });

            zZhPref = (CheckBoxPreference) findPreference(getResources()
                    .getString(R.string.pref_fuzzy_z_zh));
            // Unchecking any single pair clears the all-on box, because otherwise saveStatus would
            // still write the full mask. Checking a pair never re-checks the all-on box, even when
            // all twelve end up checked. The same rule is repeated for each pair below.
            zZhPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    if (newValue.equals(false)) {
                        allPref.setChecked(false);
                    }
                    return true;
                }
            });

            cChPref = (CheckBoxPreference) findPreference(getResources()
                    .getString(R.string.pref_fuzzy_c_ch));
            cChPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    if (newValue.equals(false)) {
                        allPref.setChecked(false);
                    }
                    return true;
                }
            });

            sShPref = (CheckBoxPreference) findPreference(getResources()
                    .getString(R.string.pref_fuzzy_s_sh));
            sShPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    if (newValue.equals(false)) {
                        allPref.setChecked(false);
                    }
                    return true;
                }
            });

            nLPref = (CheckBoxPreference) findPreference(getResources()
                    .getString(R.string.pref_fuzzy_n_l));
            nLPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    if (newValue.equals(false)) {
                        allPref.setChecked(false);
                    }
                    return true;
                }
            });

            hFPref = (CheckBoxPreference) findPreference(getResources()
                    .getString(R.string.pref_fuzzy_h_f));
            hFPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    if (newValue.equals(false)) {
                        allPref.setChecked(false);
                    }
                    return true;
                }
            });

            rLPref = (CheckBoxPreference) findPreference(getResources()
                    .getString(R.string.pref_fuzzy_r_l));
            rLPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    if (newValue.equals(false)) {
                        allPref.setChecked(false);
                    }
                    return true;
                }
            });

            kGPref = (CheckBoxPreference) findPreference(getResources()
                    .getString(R.string.pref_fuzzy_k_g));
            kGPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    if (newValue.equals(false)) {
                        allPref.setChecked(false);
                    }
                    return true;
                }
            });

            angAnPref = (CheckBoxPreference) findPreference(getResources()
                    .getString(R.string.pref_fuzzy_ang_an));
            angAnPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    if (newValue.equals(false)) {
                        allPref.setChecked(false);
                    }
                    return true;
                }
            });

            engEnPref = (CheckBoxPreference) findPreference(getResources()
                    .getString(R.string.pref_fuzzy_eng_en));
            engEnPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    if (newValue.equals(false)) {
                        allPref.setChecked(false);
                    }
                    return true;
                }
            });

            ingInPref = (CheckBoxPreference) findPreference(getResources()
                    .getString(R.string.pref_fuzzy_ing_in));
            ingInPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    if (newValue.equals(false)) {
                        allPref.setChecked(false);
                    }
                    return true;
                }
            });

            iangIanPref = (CheckBoxPreference) findPreference(getResources()
                    .getString(R.string.pref_fuzzy_iang_ian));
            iangIanPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    if (newValue.equals(false)) {
                        allPref.setChecked(false);
                    }
                    return true;
                }
            });

            uangUanPref = (CheckBoxPreference) findPreference(getResources()
                    .getString(R.string.pref_fuzzy_uang_uan));
            uangUanPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference,
                                                  Object newValue) {
                    if (newValue.equals(false)) {
                        allPref.setChecked(false);
                    }
                    return true;
                }
            });
            // A stored mask of 0, or no mask at all, overrides the boxes' own saved states: all
            // thirteen are cleared so the screen matches the mask.
            if (prefs.getInt(getResources().getString(R.string.pref_fuzzy_status), 0) == 0) {
                allPref.setChecked(false);
                setAllChecked(false);
            }

            // Writes the mask once from the boxes as bound, so the mask exists even if the user
            // changes nothing.
            onStatusChanged();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Written again when the screen is left, so the mask reflects the boxes as they stood
            // then.
            saveStatus();
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                             Preference preference) {
            // Recomputes the mask from the current box states on every click in the screen, then
            // hands the click to the default handling.
            onStatusChanged();
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Repeats the zero-mask check each time the screen comes back, so a mask cleared while
            // away also clears the boxes.
            if (prefs.getInt(getResources().getString(R.string.pref_fuzzy_status), 0) == 0) {
                allPref.setChecked(false);
                setAllChecked(false);
            }
        }

        /**
         * Builds the mask. A checked all-on box alone gives FUZZY_MASK; otherwise each checked
         * pair ORs in its own bit. For example, z/zh (bit 0, value 1) plus n/l (bit 3, value 8)
         * gives 9, and no boxes gives 0.
         */
        private void saveStatus() {
            int FuzzyMask = 0;
            if (allPref != null && allPref.isChecked()) {
                FuzzyMask = FUZZY_MASK;
            } else {
                if (zZhPref != null && zZhPref.isChecked())
                    FuzzyMask |= 1;
                if (cChPref != null && cChPref.isChecked())
                    FuzzyMask |= 1 << 1;
                if (sShPref != null && sShPref.isChecked())
                    FuzzyMask |= 1 << 2;
                if (nLPref != null && nLPref.isChecked())
                    FuzzyMask |= 1 << 3;
                if (hFPref != null && hFPref.isChecked())
                    FuzzyMask |= 1 << 4;
                if (rLPref != null && rLPref.isChecked())
                    FuzzyMask |= 1 << 5;
                if (kGPref != null && kGPref.isChecked())
                    FuzzyMask |= 1 << 6;
                if (angAnPref != null && angAnPref.isChecked())
                    FuzzyMask |= 1 << 7;
                if (engEnPref != null && engEnPref.isChecked())
                    FuzzyMask |= 1 << 8;
                if (ingInPref != null && ingInPref.isChecked())
                    FuzzyMask |= 1 << 9;
                if (iangIanPref != null && iangIanPref.isChecked())
                    FuzzyMask |= 1 << 10;
                if (uangUanPref != null && uangUanPref.isChecked())
                    FuzzyMask |= 1 << 11;
            }
            // Stored as an int, the type that the zero checks in onCreate and onResume read back.
            SharedPrefsUtils.putPreferenceValueTo(prefs,
                    getString(R.string.pref_fuzzy_status), FuzzyMask);
        }

        /**
         * Keeps the mask in step with the boxes while the screen is shown.
         */
        private void onStatusChanged() {
            saveStatus();
        }

        /**
         * Static entry the activity's listener uses to reach the private recompute.
         */
        public static void refreshStatus(FuzzyFragment fragment) {
            fragment.onStatusChanged();
        }

        /**
         * Changes only the twelve pair boxes; callers set the all-on box themselves where needed.
         * setChecked stores each value but does not call the change listeners, so this never loops
         * back into the all-on handler.
         */
        private void setAllChecked(boolean check) {
            zZhPref.setChecked(check);
            cChPref.setChecked(check);
            sShPref.setChecked(check);
            nLPref.setChecked(check);
            hFPref.setChecked(check);
            rLPref.setChecked(check);
            kGPref.setChecked(check);
            angAnPref.setChecked(check);
            engEnPref.setChecked(check);
            ingInPref.setChecked(check);
            iangIanPref.setChecked(check);
            uangUanPref.setChecked(check);
        }

    }
}
