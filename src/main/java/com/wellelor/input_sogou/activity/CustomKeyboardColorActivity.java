/*
 * Lets the user pick a colour with a ColorPickerView and apply it live to one part of a
 * ColorKeyBoardView preview. The part is chosen from a list dialog of names from the color_change
 * array. The chosen part is held in colorIndex, which the picker listener reads on every change,
 * so choosing a part and then dragging the picker recolours only that part. Saving and resetting
 * are handed to the keyboard view, and resetting asks for confirmation first.
 */
package com.wellelor.input_sogou.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.view.ColorKeyBoardView;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.jaredrummler.android.colorpicker.ColorPickerView;

public class CustomKeyboardColorActivity extends BaseActivity {

    public ColorPickerView colorPicker;
    public ColorKeyBoardView keyBoardView;
    public Button selectButton;
    /**
     * Position in colorNames of the part the picker currently edits. It also selects the case in
     * the picker listener, so the array and the switch must keep the same order. It starts at 0,
     * the first entry.
     */
    public int colorIndex = 0;
    public String[] colorNames;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.custom_keyboard_color);
        setContentView(R.layout.activity_custom_keyboard_color);
        colorPicker = (ColorPickerView) findViewById(R.id.cpv_color_picker_view);
        keyBoardView = (ColorKeyBoardView) findViewById(R.id.mCkvColor);
        colorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int colorValue) {
                // Values outside 0 to 7 match no case, so a colour change is ignored for them.
                switch (colorIndex){
                    case 0://键盘背景色
                        keyBoardView.setKeyboardBg(colorValue);
                        break;
                    case 1://键位背景色
                        keyBoardView.setKeyBgColor(colorValue);
                        break;
                    case 2://字符颜色
                        keyBoardView.setKeyTextColor(colorValue);
                        break;
                    case 3://键位边框色
                        keyBoardView.setKeyFrameColor(colorValue);
                        break;
                    case 4://候选词框色
                        keyBoardView.setCandidateBgColor(colorValue);
                        break;
                    case 5://候选词文字色
                        keyBoardView.setCandidateTextColor(colorValue);
                        break;
                    case 6://候选词选中文字色
                        keyBoardView.setCandidateSelectTextColor(colorValue);
                        break;
                    case 7://候选词选中背景色
                        keyBoardView.setCandidateSelectTextBgColor(colorValue);
                        break;
                }
            }
        });
        findViewById(R.id.mBtSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores the colours the preview currently shows; how and where they are kept is
                // decided inside ColorKeyBoardView.
                keyBoardView.saveColors();
                ToastUtils.showToast(getActivity(),"保存成功");
            }
        });
        selectButton = (Button) findViewById(R.id.mBtSelect);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //选择改变位置
                DialogUtils.showListDialog(getActivity(), "选择改变的位置", colorNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog passes the tapped row position, and it is used directly as
                        // the index. For example, tapping the third row sets colorIndex to 2, so
                        // the picker then drives the character colour.
                        colorIndex = i;
                        selectButton.setText("改变：" + colorNames[colorIndex]);
                    }
                });
            }
        });
        findViewById(R.id.mBtInit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //重置
                DialogUtils.createDialogWithButtons(getActivity(), null, "确定要恢复默认键盘颜色吗?", getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        keyBoardView.resetColors();
                        ToastUtils.showToast(getActivity(),"恢复成功");
                    }
                }, null).show();
            }
        });

        // This is loaded last, but the listeners above read colorNames only on a click, which
        // cannot happen before onCreate returns. The label then shows the entry for index 0.
        colorNames = getResources().getStringArray(R.array.color_change);
        selectButton.setText("改变：" + colorNames[colorIndex]);
    }
}
