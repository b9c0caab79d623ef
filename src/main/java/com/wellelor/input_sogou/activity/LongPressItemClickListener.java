/*
 * Applies the option picked in the long-press dialog. It shows the chosen title in the activity's
 * long-press label and stores the value at the same index under the long-press preference in
 * ime_config_file.
 */
package com.wellelor.input_sogou.activity;

import android.content.DialogInterface;
import android.widget.TextView;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

public class LongPressItemClickListener implements DialogInterface.OnClickListener{
    public final LongPressClickListener listener;

    public LongPressItemClickListener(LongPressClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int newValue) {
        // 修改为新的title
        TextView text = RotorSettingActivity.getLongPressText(listener.activity);
        // newValue indexes both titles and values, so the two arrays must have the same length and
        // order.
        text.setText(listener.activity.getString(R.string.pref_long_press_show_rotor_title, listener.titles[newValue]));

        // 记录配置状态
        SharedPrefsUtils.putPreferenceValue(listener.activity.getActivity(), "ime_config_file",
                listener.activity.getString(R.string.pref_long_press_show_rotor), listener.values[newValue]);
    }
}
