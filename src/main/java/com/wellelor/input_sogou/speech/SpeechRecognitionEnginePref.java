/*
 * List preference of speech recognition engines. Entries declared in XML come first, then every
 * installed recognition service that has a label and whose package is not in an ignore-list
 * resource, valued as "package/serviceClass". A background fetch of charging items later appends a
 * per-second point cost to two fixed engine labels. Changes are stored through setValue in the
 * change listener. The summary shows the chosen label or, failing that, the persisted string.
 */
package com.wellelor.input_sogou.speech;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.ListPreference;
import android.preference.Preference;
import android.speech.RecognitionService;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.IntegralItemBean;

import java.util.ArrayList;
import java.util.List;

import integral.ChargingItemFetcher;

public class SpeechRecognitionEnginePref extends ListPreference
        implements Preference.OnPreferenceChangeListener {
    public String persistedKey;

    /**
     * Set once the constructor has built the entry arrays. onDialogClosed and onSetInitialValue
     * only refresh the summary after that.
     */
    public boolean entriesLoaded;

    /**
     * Set false in the constructor, so onSelectionFinished runs after a positive dialog close only
     * if something later sets this true.
     */
    public boolean runAfterDialog;

    public SpeechRecognitionEnginePref(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Intent intent = new Intent(RecognitionService.SERVICE_INTERFACE);
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentServices(intent, 0);
        ArrayList<String> entries = new ArrayList<>();
        ArrayList<String> entryValues = new ArrayList<>();
        // XML entries and values are copied pairwise by index, so both arrays must have the same
        // length.
        CharSequence[] preEntries = getEntries();
        CharSequence[] preEntryValues = getEntryValues();
        for (int i = 0; i < preEntries.length; i++) {
            entries.add(preEntries[i].toString());
            entryValues.add(preEntryValues[i].toString());
        }

        String forbiddenEngines = context.getString(R.string.ignore_speech_recognition_engines);

        for (ResolveInfo info : list) {
            if (info.serviceInfo == null) {
                continue;
            }

            CharSequence label = info.serviceInfo.loadLabel(pm);
            if (!TextUtils.isEmpty(label)) {
                // This is a substring check: a package is skipped if its name appears anywhere in
                // the ignore-list string. Services without a label are skipped as well.
                if (forbiddenEngines.contains(info.serviceInfo.packageName)) {
                    continue;
                }

                entries.add(label.toString());
                entryValues.add(info.serviceInfo.packageName + "/" + info.serviceInfo.name);
            }

        }

        CharSequence[] entriesArray = new CharSequence[entries.size()];
        CharSequence[] entryValuesArray = new CharSequence[entryValues.size()];

        entriesArray = entries.toArray(entriesArray);
        entryValuesArray = entryValues.toArray(entryValuesArray);

        setEntries(entriesArray);
        setEntryValues(entryValuesArray);
        entriesLoaded = true;
        runAfterDialog = false;

        setOnPreferenceChangeListener(this);

        // The callback replaces only the labels and leaves the values unchanged, so a stored
        // selection keeps matching. A null list leaves the labels as they are.
        new ChargingItemFetcher().fetchChargingItems(getContext(), null, new ChargingItemFetcher.ItemsCallback() {
            @Override
            public void onResult(ArrayList<IntegralItemBean> items) {
                if (items == null) {
                    return;
                }

                CharSequence[] newEntries = getEntries();
                CharSequence[] entryers = getEntryValues();

                for (int i = 0; i < entryers.length; i++) {
                    if (entryers[i].equals("volc_big_model_speech_recognition")) {
                        newEntries = appendIntegral(newEntries, i, items, "1005");

                    } else if (entryers[i].equals("volc_model_speech_recognition")) {
                        newEntries = appendIntegral(newEntries, i, items, "1006");
                    }
                }
                setEntries(newEntries);
            }
        });
    }

    public final void updateSummary() {
        CharSequence entry = getEntry();
        if (entry == null || entry.length() == 0) {
            // Falls back to the raw persisted value when the current value matches no entry.
            entry = getPersistedString(persistedKey);
        }
        setSummary(entry);
    }

    public void onSelectionFinished() {
    }

    public void openDialog() {
        showDialog(null);
    }

    public final CharSequence[] appendIntegral(CharSequence[] newEntries, int index, ArrayList<IntegralItemBean> items, String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).Id.equals(id)) {
                double second = items.get(i).HourLong;
                double integral = items.get(i).Integral;
                String str = newEntries[index].toString();
                // Whole numbers drop the decimal part. HourLong 60.0 and Integral 2.0 give the
                // suffix (每60秒2积分), while Integral 1.5 gives (每60秒1.5积分). Each item with a
                // matching Id appends its own suffix.
                newEntries[index] = str + String.format("(每%s秒%s积分)", (second % 1 == 0.0 ? +(int) second + "" : second + ""), integral % 1 == 0.0 ? +(int) integral + "" : integral + "");
            }
        }
        return newEntries;
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult && entriesLoaded) {
            updateSummary();
            if (runAfterDialog) {
                onSelectionFinished();
            }
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        ListPreference listPreference = (ListPreference) preference;
        String newVaule = (String) newValue;
        // setValue persists and applies the new value itself. Returning false keeps the framework
        // from storing it a second time.
        listPreference.setValue(newVaule);
        return false;
    }

    @Override
    public final void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
        if (entriesLoaded) {
            updateSummary();
        }
    }

}
