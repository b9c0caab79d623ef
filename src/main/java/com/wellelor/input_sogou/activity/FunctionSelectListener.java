/*
 * Handles the choice made in the function dialog that opens on a long press of a rotor row. Option
 * 0 lists the names of every other row, leaving out the pressed one, and opens an insert-location
 * dialog. InsertLocationListener handles the answer and reads back this listener's activity and
 * position.
 */
package com.wellelor.input_sogou.activity;

import android.content.DialogInterface;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.RotorBean;
import com.wellelor.input_sogou.utlis.DialogUtils;

import java.util.ArrayList;

public class FunctionSelectListener implements DialogInterface.OnClickListener{

    /**
     * Index in rotorBeans of the row that was long pressed.
     */
    public final int position;
    public final RotorSettingActivity activity;

    public FunctionSelectListener(RotorSettingActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                ArrayList<RotorBean> data = new ArrayList<>(RotorSettingActivity.getRotorBeans(activity));
                // Removing the pressed row means each index in the location dialog counts within
                // the shortened list, the same list showMoveDialog inserts into. Example: rows
                // A,B,C,D with position 1 give locations A,C,D, and picking D passes 2.
                data.remove(position);
                String[] locations = new String[data.size()];
                for (int i = 0, end = data.size(); i < end; i++) {
                    locations[i] = data.get(i).itemName;
                }
                // 选择插入位置列表
                DialogUtils.showListDialog(activity.getActivity(), activity.getString(R.string.select_insert_location),
                        locations, new InsertLocationListener(this));
                // Any other option index does nothing.
                break;
        }
    }
}
