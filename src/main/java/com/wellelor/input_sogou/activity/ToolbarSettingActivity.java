/*
 * Lets the user assign a function to each of eight toolbar slots and restore the default
 * assignment, with every slot storing an int code in "ime_config_file". The fragment builds a list
 * of selectable functions, a leading "none" item with value -1 followed by the defaults from
 * RotorUtils, and shows the name of the item matching each slot's stored code as that slot's
 * summary. Clicking a slot opens a single-choice dialog preselected to the current code, and
 * choosing an item writes that item's value. Every write to the file reaches the registered change
 * listener, which recomputes the summaries, the cached codes and the enabled state.
 */
package com.wellelor.input_sogou.activity;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.RotorBean;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

import app.settings.SettingsFragment;

import java.util.ArrayList;

import ime.RotorUtils;

public class ToolbarSettingActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_costom_tool_bar));
        setContentView(R.layout.activity_main); // 使用Activity构造View，Context为该Activity，因此其View的主题继承该Activity
        // A non-null saved state means the fragment manager is restoring the existing fragment, so
        // adding another here would duplicate it.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();// 开启一个Fragment事务
            ToolbarSettingFragment fragment = new ToolbarSettingFragment();
            transaction.add(R.id.main, fragment);
            transaction.commit();// 事务提交
        }
    }


    public static class ToolbarSettingFragment extends SettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        public SharedPreferences preferences;
        public Preference toolbarOnePref;
        public Preference toolbarTwoPref;
        public Preference toolbarThreePref;
        public Preference toolbarFourPref;
        public Preference toolbarFivePref;
        public Preference toolbarSixPref;
        public Preference toolbarSevenPref;
        public Preference toolbarEightPref;
        public Preference restorePref;
        /**
         * These hold the codes read by the last updateSummaries call, and the click handler uses
         * them to preselect the matching dialog item.
         */
        public int toolbarOneValue;
        public int toolbarTwoValue;
        public int toolbarThreeValue;
        public int toolbarFourValue;
        public int toolbarFiveValue;
        public int toolbarSixValue;
        public int toolbarSevenValue;
        public int toolbarEightValue;
        /**
         * 转子数据源.
         */
        public ArrayList<RotorBean> rotorItems = new ArrayList<>();

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            getPreferenceManager().setSharedPreferencesName("ime_config_file");
            addPreferencesFromResource(R.xml.tool_bar);

            preferences = getPreferenceManager().getSharedPreferences();
            // Registered here and removed in onDestroy, so summaries stay current for as long as
            // the fragment exists.
            preferences.registerOnSharedPreferenceChangeListener(this);

            // 初始化参数
            toolbarOnePref = findPreference(getString(R.string.pref_toolbar_one));
            toolbarTwoPref = findPreference(getString(R.string.pref_toolbar_two));
            toolbarThreePref = findPreference(getString(R.string.pref_toolbar_three));
            toolbarFourPref = findPreference(getString(R.string.pref_toolbar_four));
            toolbarFivePref = findPreference(getString(R.string.pref_toolbar_five));
            toolbarSixPref = findPreference(getString(R.string.pref_toolbar_six));
            toolbarSevenPref = findPreference(getString(R.string.pref_toolbar_sever));
            toolbarEightPref = findPreference(getString(R.string.pref_toolbar_eight));
            restorePref = findPreference(getString(R.string.pref_toolbar_restore));
            // 加载数据源
            loadRotorItems();
            updateSummaries();
        }


        public void updateSummaries() {
            // These per-slot defaults (19, 18, 5, 27, 0, 26, 17, 20) are the same codes the
            // restore action writes, so the two sets must be changed together.
            toolbarOneValue = (int) SharedPrefsUtils.getPreferenceValueFrom(preferences, getString(R.string.pref_toolbar_one), 19);
            toolbarTwoValue = (int) SharedPrefsUtils.getPreferenceValueFrom(preferences, getString(R.string.pref_toolbar_two), 18);
            toolbarThreeValue = (int) SharedPrefsUtils.getPreferenceValueFrom(preferences, getString(R.string.pref_toolbar_three), 5);
            toolbarFourValue = (int) SharedPrefsUtils.getPreferenceValueFrom(preferences, getString(R.string.pref_toolbar_four), 27);
            toolbarFiveValue = (int) SharedPrefsUtils.getPreferenceValueFrom(preferences, getString(R.string.pref_toolbar_five), 0);
            toolbarSixValue = (int) SharedPrefsUtils.getPreferenceValueFrom(preferences, getString(R.string.pref_toolbar_six), 26);
            toolbarSevenValue = (int) SharedPrefsUtils.getPreferenceValueFrom(preferences, getString(R.string.pref_toolbar_sever), 17);
            toolbarEightValue = (int) SharedPrefsUtils.getPreferenceValueFrom(preferences, getString(R.string.pref_toolbar_eight), 20);
            int rotorSize = rotorItems.size();
            // Every item is checked against all eight slots. When several items share a value, the
            // last one wins; when none matches a slot's code, that slot's summary is left
            // unchanged. A stored -1 shows the "none" item's name.
            for (int i = 0; i < rotorSize; i++) {
                if (toolbarOneValue == rotorItems.get(i).value) {
                    toolbarOnePref.setSummary(rotorItems.get(i).itemName);
                }
                if (toolbarTwoValue == rotorItems.get(i).value) {
                    toolbarTwoPref.setSummary(rotorItems.get(i).itemName);
                }
                if (toolbarThreeValue == rotorItems.get(i).value) {
                    toolbarThreePref.setSummary(rotorItems.get(i).itemName);
                }
                if (toolbarFourValue == rotorItems.get(i).value) {
                    toolbarFourPref.setSummary(rotorItems.get(i).itemName);
                }
                if (toolbarFiveValue == rotorItems.get(i).value) {
                    toolbarFivePref.setSummary(rotorItems.get(i).itemName);
                }
                if (toolbarSixValue == rotorItems.get(i).value) {
                    toolbarSixPref.setSummary(rotorItems.get(i).itemName);
                }
                if (toolbarSevenValue == rotorItems.get(i).value) {
                    toolbarSevenPref.setSummary(rotorItems.get(i).itemName);
                }
                if (toolbarEightValue == rotorItems.get(i).value) {
                    toolbarEightPref.setSummary(rotorItems.get(i).itemName);
                }
            }

            // When the enable flag is unset it is treated as true. Because the listener reruns
            // this method on any key change, toggling the flag immediately enables or disables the
            // slots and the restore entry.
            boolean toolbarEnable = (boolean) SharedPrefsUtils.getPreferenceValueFrom(preferences, getString(R.string.pref_toolbar_enable), Boolean.TRUE);
            setItemsEnabled(toolbarEnable);
        }


        /**
         * The restore entry is switched together with the slots, so it cannot be used while the
         * toolbar is disabled.
         */
        public void setItemsEnabled(boolean enabled) {
            toolbarOnePref.setEnabled(enabled);
            toolbarTwoPref.setEnabled(enabled);
            toolbarThreePref.setEnabled(enabled);
            toolbarFourPref.setEnabled(enabled);
            toolbarFivePref.setEnabled(enabled);
            toolbarSixPref.setEnabled(enabled);
            toolbarSevenPref.setEnabled(enabled);
            toolbarEightPref.setEnabled(enabled);
            restorePref.setEnabled(enabled);
        }


        @Override
        public void onDestroy() {
            super.onDestroy();
            if (preferences != null) {
                preferences.unregisterOnSharedPreferenceChangeListener(this);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
            // Comparing through each slot's getKey() means a clicked preference without a key
            // matches no branch, but every slot field must have been found in onCreate, or this
            // line fails.
            final String key = preference.getKey();
            if (toolbarOnePref.getKey().equals(key)) {
                showSelectDialog(key, toolbarOneValue);
            } else if (toolbarTwoPref.getKey().equals(key)) {
                showSelectDialog(key, toolbarTwoValue);
            } else if (toolbarThreePref.getKey().equals(key)) {
                showSelectDialog(key, toolbarThreeValue);
            } else if (toolbarFourPref.getKey().equals(key)) {
                showSelectDialog(key, toolbarFourValue);
            } else if (toolbarFivePref.getKey().equals(key)) {
                showSelectDialog(key, toolbarFiveValue);
            } else if (toolbarSixPref.getKey().equals(key)) {
                showSelectDialog(key, toolbarSixValue);
            } else if (toolbarSevenPref.getKey().equals(key)) {
                showSelectDialog(key, toolbarSevenValue);
            } else if (toolbarEightPref.getKey().equals(key)) {
                showSelectDialog(key, toolbarEightValue);
            } else if (restorePref.getKey().equals(key)) {
                // Asks for confirmation first. Only the positive button has a listener, which
                // writes the defaults; cancelling changes nothing.
                DialogUtils.createDialogWithButtons(getActivity(), getString(R.string.sure_init_toolbar_setting),
                        null, getString(R.string.ok), getString(R.string.cannel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // No summaries are set here; each write changes the file, and the
                                // change listener then refreshes the summaries and cached codes.
                                SharedPrefsUtils.putPreferenceValueTo(preferences, getString(R.string.pref_toolbar_one), 19);
                                SharedPrefsUtils.putPreferenceValueTo(preferences, getString(R.string.pref_toolbar_two), 18);
                                SharedPrefsUtils.putPreferenceValueTo(preferences, getString(R.string.pref_toolbar_three), 5);
                                SharedPrefsUtils.putPreferenceValueTo(preferences, getString(R.string.pref_toolbar_four), 27);
                                SharedPrefsUtils.putPreferenceValueTo(preferences, getString(R.string.pref_toolbar_five), 0);
                                SharedPrefsUtils.putPreferenceValueTo(preferences, getString(R.string.pref_toolbar_six), 26);
                                SharedPrefsUtils.putPreferenceValueTo(preferences, getString(R.string.pref_toolbar_sever), 17);
                                SharedPrefsUtils.putPreferenceValueTo(preferences, getString(R.string.pref_toolbar_eight), 20);
                            }
                        },
                        null).show();
            }

            // Every click, whichever branch ran, is still passed to the base class.
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }


        public final void loadRotorItems() {
            RotorBean rotorBean = new RotorBean();
            rotorBean.itemName = getString(R.string.nonuse);
            rotorBean.value = -1;
            rotorItems.add(rotorBean);
            rotorItems.addAll(RotorUtils.loadDefaultRotorList(getActivity()));
        }


        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            updateSummaries();
        }

        public final void showSelectDialog(final String key, int selectedValue) {
            int rotorSize = rotorItems.size();
            // Stays -1 when the stored code matches no item, and is passed to the dialog unchanged
            // in that case.
            int selectedIndex = -1;
            String[] rotorItemArray = new String[rotorSize];
            for (int i = 0; i < rotorSize; i++) {
                if (selectedValue == rotorItems.get(i).value) {
                    selectedIndex = i;
                }
                rotorItemArray[i] = rotorItems.get(i).itemName;
            }
            DialogUtils.showSingleChoiceDialogWithOk(getActivity(), getString(R.string.function_select), rotorItemArray, selectedIndex, getString(R.string.cannel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is an index into rotorItemArray, built in the same order as
                            // rotorItems, so it maps straight back to the item's value; for
                            // example, choosing index 0 stores -1.
                            SharedPrefsUtils.putPreferenceValueTo(preferences, key, rotorItems.get(which).value);
                        }
                    });
        }
    }
}
