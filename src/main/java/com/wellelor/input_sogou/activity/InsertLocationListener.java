/*
 * Passes the index picked in the insert-location dialog, together with the pressed row's position
 * held by its FunctionSelectListener, to RotorSettingActivity.moveRotorItem, which then asks how
 * to move the row.
 */
package com.wellelor.input_sogou.activity;

import android.content.DialogInterface;

public class InsertLocationListener implements DialogInterface.OnClickListener{
    public final FunctionSelectListener listener;

    public InsertLocationListener(FunctionSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RotorSettingActivity.moveRotorItem(listener.activity, listener.position, which);
    }
}
