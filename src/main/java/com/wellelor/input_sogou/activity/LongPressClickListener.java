/*
 * Opens a single-choice dialog for the long-press rotor option. It preselects the entry whose
 * value matches the one stored in ime_config_file. The choice is applied by
 * LongPressItemClickListener, which reads values and titles back from this listener, so the two
 * arrays must line up index by index.
 */
package com.wellelor.input_sogou.activity;

import android.view.View;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

public class LongPressClickListener implements View.OnClickListener {
    public final RotorSettingActivity activity;
    public final String[] values;
    public final String[] titles;

    public LongPressClickListener(RotorSettingActivity activity, String[] values, String[] titles) {
        this.activity = activity;
        this.values = values;
        this.titles = titles;
    }

    @Override
    public void onClick(View view) {
        // 选择列表
        String value = (String) SharedPrefsUtils.getPreferenceValue(activity.getActivity(),
                "ime_config_file", activity.getString(R.string.pref_long_press_show_rotor), "-1");
        // If the stored value, which defaults to "-1", matches no entry, the first title is
        // preselected.
        int valueId = 0;
        // 查找当前选中的ID
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(value)) {
                valueId = i;
                break;
            }
        }
        DialogUtils.showSingleChoiceDialogWithOk(activity.getActivity(), activity.getString(R.string.please_select), titles, valueId,
                activity.getString(R.string.cancel), new LongPressItemClickListener(this));
    }
}
