/*
 * Hosts the advanced keyboard settings in a fragment and keeps each setting's summary text in step
 * with the stored values. AdvancedSettingFragment binds to the ime_config_file preferences and
 * keeps references to the entries it labels, hides or re-adds. It calls updateSummaries once at
 * creation and again after every stored change through its listener registration. Clicks on the
 * edit-mode entries either open EditModelSymbolSelectActivity or show a numeric dialog that stores
 * a character count of at least 2.
 */
package com.wellelor.input_sogou.activity;

import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

import app.settings.SettingsFragment;

public class AdvancedSettingActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_advanced_setting));
        setContentView(R.layout.activity_main);

        // The fragment is added only on a fresh start; after recreation the FragmentManager
        // restores the existing one, and adding it again would stack a second copy in R.id.main.
        if (savedInstanceState == null) {
            FragmentTransaction fm = getFragmentManager().beginTransaction();
            AdvancedSettingFragment fragment = new AdvancedSettingFragment();
            fm.add(R.id.main, fragment);
            fm.commit();
        }
    }

    /**
     * Reads, shows and edits preferences from ime_config_file; the listener registration in
     * onCreate is paired with its removal in onDestroy.
     */
    public static class AdvancedSettingFragment extends SettingsFragment implements
            SharedPreferences.OnSharedPreferenceChangeListener {
        public SharedPreferences preferences;
        /**
         * The four edit-mode references are kept as fields because updateSummaries detaches them
         * from their category, after which findPreference could no longer find them to re-add
         * them.
         */
        public Preference editModelSingleMoveSymbolPref;
        public Preference editModelDoubleMoveSymbolPref;
        public Preference editModelSingleMoveCharCountPref;
        public Preference editModelDoubleMoveCharCountPref;
        public ListPreference longPressDeleteWayPref;
        public ListPreference longPressShowRotorPref;
        public ListPreference longPressDeleteTriggerPref;
        public ListPreference longPressDeleteFunctionPref;
        public ListPreference longPressEnterTriggerPref;
        public ListPreference longPressSpaceTriggerPref;
        public ListPreference cloudClipShowCountPref;
        public PreferenceCategory editModelCategory;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The file name must be set before addPreferencesFromResource so that the inflated
            // preferences read and write that file instead of the default one.
            getPreferenceManager().setSharedPreferencesName("ime_config_file");
            addPreferencesFromResource(R.xml.advanced_setting);
            preferences = getPreferenceManager().getSharedPreferences();
            editModelCategory = (PreferenceCategory) findPreference("edit_model_category");

            editModelSingleMoveSymbolPref = findPreference(
                    getString(R.string.pref_edit_model_single_move_symbol));
            editModelDoubleMoveSymbolPref = findPreference(
                    getString(R.string.pref_edit_model_double_move_symbol));
            editModelSingleMoveCharCountPref = findPreference(
                    getString(R.string.pref_edit_model_single_move_char_count));
            editModelDoubleMoveCharCountPref = findPreference(
                    getString(R.string.pref_edit_model_double_move_char_count));
            longPressDeleteWayPref = (ListPreference) findPreference(getString(R.string.pref_long_press_delete_way));
            longPressShowRotorPref = (ListPreference) findPreference(getString(R.string.pref_long_press_show_rotor));
            longPressDeleteTriggerPref = (ListPreference) findPreference(getString(R.string.pref_long_press_delete_trigger));
            longPressDeleteFunctionPref = (ListPreference) findPreference(getString(R.string.pref_long_press_delete_function));
            longPressEnterTriggerPref = (ListPreference) findPreference(getString(R.string.pref_long_press_enter_trigger));
            longPressSpaceTriggerPref = (ListPreference) findPreference(getString(R.string.pref_long_press_space_trigger));
            cloudClipShowCountPref = (ListPreference) findPreference(getString(R.string.pref_cloud_clip_show_count));
            // Summaries are filled before the listener is registered, so the first display already
            // matches the stored values.
            updateSummaries();
            preferences.registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Unregistering stops change callbacks from reaching a destroyed fragment, which no
            // longer has an activity for getString and getResources.
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }

        /**
         * Recomputes every summary and visibility from the stored values; it runs after any key
         * changes, not just the one edited, so each block must give the same result for unchanged
         * input.
         */
        public final void updateSummaries() {
            // The record-input-symbol switch falls back to on, picking summary 1 when on and
            // summary 2 when off.
            boolean b = (boolean) SharedPrefsUtils.getPreferenceValueFrom(preferences,
                    getString(R.string.pref_record_input_symbol), true);
            ((SwitchPreference) findPreference(getString(R.string.pref_record_input_symbol)))
                    .setSummary(b ? R.string.title_record_input_symbol_summary_1 : R.string.title_record_input_symbol_summary_2);
            String editModelPortraitMoveWay = (String) SharedPrefsUtils.getPreferenceValueFrom(preferences,
                    getString(R.string.pref_edit_model_portait_move_way), "0");
            // All four edit-mode entries are removed first and then two are re-added, so repeated
            // calls never leave duplicates; removing an entry that is not attached simply returns
            // false.
            editModelCategory.removePreference(editModelSingleMoveCharCountPref);
            editModelCategory.removePreference(editModelDoubleMoveCharCountPref);
            editModelCategory.removePreference(editModelSingleMoveSymbolPref);
            editModelCategory.removePreference(editModelDoubleMoveSymbolPref);
            // Portrait move way "0", which is also the fallback, shows the two symbol pickers; any
            // other value shows the two character-count entries instead.
            if (editModelPortraitMoveWay.equals("0")) {
                editModelCategory.addPreference(editModelSingleMoveSymbolPref);
                editModelCategory.addPreference(editModelDoubleMoveSymbolPref);
            } else {
                editModelCategory.addPreference(editModelSingleMoveCharCountPref);
                editModelCategory.addPreference(editModelDoubleMoveCharCountPref);
            }
            String longPressDeleteWay = (String) SharedPrefsUtils.getPreferenceValueFrom(preferences,
                    getString(R.string.pref_long_press_delete_way), "0");
            String[] longPressDeleteWayTitles = getResources().getStringArray(R.array.delete_long_press_titles);
            String[] longPressDeleteWayValues = getResources().getStringArray(R.array.delete_long_press_values);
            // The titles and values arrays are parallel: the first value equal to the stored one
            // selects the title at the same index, and with no match the summary keeps its
            // previous text.
            for (int i = 0; i < longPressDeleteWayValues.length; i++) {
                if (longPressDeleteWayValues[i].equals(longPressDeleteWay)) {
                    this.longPressDeleteWayPref.setSummary(longPressDeleteWayTitles[i]);
                    break;
                }
            }
            String[] keyLongPressDelayValues = getResources().getStringArray(R.array.key_long_press_delay_value);
            String[] keyLongPressDelayTitles = getResources().getStringArray(R.array.key_long_press_delay_titles);
            String enterLongPressDelay = (String) SharedPrefsUtils.getPreferenceValueFrom(preferences,
                    getString(R.string.pref_long_press_enter_trigger), "1");
            String spaceLongPressDelay = (String) SharedPrefsUtils.getPreferenceValueFrom(preferences,
                    getString(R.string.pref_long_press_space_trigger), "1");
            // Enter and space share one delay table, both falling back to "1", and each is matched
            // independently in the same pass.
            for (int i = 0; i < keyLongPressDelayValues.length; i++) {
                if (keyLongPressDelayValues[i].equals(enterLongPressDelay)) {
                    this.longPressEnterTriggerPref.setSummary(keyLongPressDelayTitles[i]);
                }
                if (keyLongPressDelayValues[i].equals(spaceLongPressDelay)) {
                    this.longPressSpaceTriggerPref.setSummary(keyLongPressDelayTitles[i]);
                }
            }
            String[] delayTitles = getResources().getStringArray(R.array.delete_long_press_delay_titles);
            String[] delayValues = getResources().getStringArray(R.array.delete_long_press_delay_value);
            String longPressDelay = (String) SharedPrefsUtils.getPreferenceValueFrom(preferences,
                    getString(R.string.pref_long_press_delete_trigger), "0");
            // A stored "6" first gets the first title; the loop below overrides it only if "6"
            // also appears in the values array, and any other unmatched value leaves the summary
            // as it was.
            if (longPressDelay.equals("6")) {
                longPressDeleteTriggerPref.setSummary(delayTitles[0]);
            }
            for (int i = 0; i < delayValues.length; i++) {
                if (delayValues[i].equals(longPressDelay)) {
                    longPressDeleteTriggerPref.setSummary(delayTitles[i]);
                }
            }
            String[] longPressDeleteFunctionTitles = getResources().getStringArray(R.array.delete_long_press_function_titles);
            String[] longPressDeleteFunctionValues = getResources().getStringArray(R.array.delete_long_press_function_values);
            String longPressDeleteFunction = (String) SharedPrefsUtils.getPreferenceValueFrom(preferences,
                    getString(R.string.pref_long_press_delete_function), "0");
            // Besides the summary, the matched index decides whether the delete-way list is
            // usable: it is enabled only at index 2, so a value found at index 1 disables it, and
            // an unmatched value leaves it unchanged.
            for (int i = 0; i < longPressDeleteFunctionValues.length; i++) {
                if (longPressDeleteFunctionValues[i].equals(longPressDeleteFunction)) {
                    this.longPressDeleteFunctionPref.setSummary(longPressDeleteFunctionTitles[i]);
                    longPressDeleteWayPref.setEnabled(i == 2);
                }
            }
            String cloudClipShowCount = (String) SharedPrefsUtils.getPreferenceValueFrom(preferences,
                    getString(R.string.pref_cloud_clip_show_count), "10");
            // "-1" shows the unlimited label; any other value shows the count with a unit suffix,
            // so the fallback "10" becomes 10条.
            if (cloudClipShowCount.equals("-1")) {
                cloudClipShowCountPref.setSummary("不限");
            } else {
                cloudClipShowCountPref.setSummary(cloudClipShowCount + "条");
            }
        }

        @Override
        public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
            // Both symbol entries open the same picker activity, told apart by the type extra: 0
            // for single and 1 for double.
            if (preference.getKey().equals(getString(R.string.pref_edit_model_single_move_symbol))) {
                Intent intent = new Intent(getActivity(), EditModelSymbolSelectActivity.class);
                intent.putExtra("title", getString(R.string.title_edit_model_single_move_symbol));
                intent.putExtra("type", 0);
                startActivity(intent);
            } else if (preference.getKey().equals(getString(R.string.pref_edit_model_double_move_symbol))) {
                Intent intent = new Intent(getActivity(), EditModelSymbolSelectActivity.class);
                intent.putExtra("title", getString(R.string.title_edit_model_double_move_symbol));
                intent.putExtra("type", 1);
                startActivity(intent);
            } else if (preference.getKey().equals(getString(R.string.pref_edit_model_single_move_char_count))) {
                // The stored value must be an Integer for this cast; 10 is passed as the fallback.
                int charCount = (Integer) SharedPrefsUtils.getPreferenceValueFrom(preferences,
                        getString(R.string.pref_edit_model_single_move_char_count), 10);
                final EditText editText = new EditText(getActivity());
                editText.setText(String.valueOf(charCount));
                editText.setSelectAllOnFocus(true);
                // The hint also serves as the too-small message: values under 2 show it as a toast
                // and are not saved.
                editText.setHint(getString(R.string.please_enter_at_least_x_words, 2));
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                DialogUtils.createOkCancelDialog(getActivity(), getActivity().getString(R.string.set_number),
                        null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Empty text or a number too large for an int makes parseInt
                                    // throw, which lands in the catch and asks for an integer.
                                    int value = Integer.parseInt(editText.getText().toString());
                                    if (value < 2) {
                                        ToastUtils.showToast(getActivity(), editText.getHint().toString());
                                    } else {
                                        SharedPrefsUtils.putPreferenceValueTo(preferences,
                                                getString(R.string.pref_edit_model_single_move_char_count), value);
                                    }
                                } catch (Exception e) {
                                    ToastUtils.showToast(getActivity(), getActivity().getString(R.string.please_enter_an_integer));
                                }
                            }
                        }, editText).show();
            } else if (preference.getKey().equals(getString(R.string.pref_edit_model_double_move_char_count))) {

                // Same dialog as the single-move count, but with a fallback of 2 and its own key.
                int charCount = (Integer) SharedPrefsUtils.getPreferenceValueFrom(preferences,
                        getString(R.string.pref_edit_model_double_move_char_count), 2);
                final EditText editText = new EditText(getActivity());
                editText.setText(String.valueOf(charCount));
                editText.setSelectAllOnFocus(true);
                editText.setHint(getString(R.string.please_enter_at_least_x_words, 2));
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                DialogUtils.createOkCancelDialog(getActivity(), getActivity().getString(R.string.set_number),
                        null, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    int value = Integer.parseInt(editText.getText().toString());
                                    if (value < 2) {
                                        ToastUtils.showToast(getActivity(), editText.getHint().toString());
                                    } else {
                                        SharedPrefsUtils.putPreferenceValueTo(preferences,
                                                getString(R.string.pref_edit_model_double_move_char_count), value);
                                    }
                                } catch (Exception e) {
                                    ToastUtils.showToast(getActivity(), getActivity().getString(R.string.please_enter_an_integer));
                                }
                            }
                        }, editText).show();
            }
            // The superclass call runs for every click, including those handled above.
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            updateSummaries();
        }
    }
}
