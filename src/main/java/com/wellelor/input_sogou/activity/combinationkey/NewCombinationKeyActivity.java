/*
 * Captures a Ctrl+letter or Ctrl+digit press, lets the user bind it to a function from the default
 * rotor list, and writes the result into the combination-key JSON array in "ime_config_file". In
 * new mode, onKeyDown records the key into mainKeyType, secondKeyCode and secondKey and then opens
 * showFunctionPicker. In edit mode ("type" extra 1), those fields come from the passed bean and
 * the picker opens at once. settingFunction blocks key capture while a function is pending, and
 * editIndex marks the stored entry to replace. The page finishes with result 1001 so that the
 * caller reloads its list.
 */
package com.wellelor.input_sogou.activity.combinationkey;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.BaseActivity;
import com.wellelor.input_sogou.bean.CombinationKeyBean;
import com.wellelor.input_sogou.bean.RotorBean;
import com.wellelor.input_sogou.utlis.DialogUtils;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import ime.RotorUtils;

/**
 * 编辑或新增一个组合按键
 */
public class NewCombinationKeyActivity extends BaseActivity {

    public SharedPreferences preferences;
    public ArrayList<CombinationKeyBean> combinationKeys = new ArrayList<>();
    /**
     * True once a key is chosen and its function is pending; while it is set, onKeyDown records
     * nothing. Only the reset button clears it.
     */
    public boolean settingFunction;
    public int mainKeyType;
    public int secondKeyCode;
    public String secondKey;
    /**
     * -1 means a new entry is added; otherwise it is the index in combinationKeys of the entry
     * that is removed before the replacement is inserted.
     */
    public int editIndex = -1;
    public Button resetButton;
    public Button functionButton;
    public CombinationKeyBean editingKey;
    public TextView hintView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_combination_key);
        hintView = findViewById(R.id.mTvHint);
        resetButton = findViewById(R.id.mBtReset);
        functionButton = findViewById(R.id.mBtFunction);
        if (getIntent().getIntExtra("type", 0) == 1) {
            //编辑模式
            editingKey = (CombinationKeyBean) getIntent().getSerializableExtra("data");
            resetButton.setVisibility(View.GONE);
            functionButton.setVisibility(View.VISIBLE);
            String hint = "请设置Ctrl+" + editingKey.secondKey + "的功能";
            hintView.setText(hint);
            editIndex = getIntent().getIntExtra("index", -1);
            mainKeyType = editingKey.mainKeyType;
            secondKeyCode = editingKey.secondKeyCode;
            secondKey = editingKey.secondKey;
            // The picker opens before preferences and combinationKeys are set further down. This
            // works because its click handler can only run after onCreate has returned on the main
            // thread.
            showFunctionPicker();
        }

        setTitle(editingKey == null ? getString(R.string.new_combination_key) : "编辑Ctrl+" + editingKey.secondKey);
        settingFunction = editingKey != null;
        preferences = SharedPrefsUtils.getPreferences(this, "ime_config_file");
        // The fallback is the same default that the settings page uses, so both pages parse the
        // same order and an edit index passed from there points at the same entry here.
        String json = (String) SharedPrefsUtils.getPreferenceValueFrom(preferences, getString(R.string.pref_costom_full_hardkey_combination_key), JsonUtils.toJson2(ImeUtils.loadCombinationKeys(this)));
        ArrayList<CombinationKeyBean> combinationKeyBeans = JsonUtils.fromJsonString(json, new TypeToken<ArrayList<CombinationKeyBean>>() {
        });
        if (combinationKeyBeans != null) {
            combinationKeys.addAll(combinationKeyBeans);
        }

        announceHintDelayed();

        resetButton.setOnClickListener(v -> {
            // Reset drops any pending replacement and turns key capture back on.
            settingFunction = false;
            editIndex = -1;
            hintView.setText(R.string.combination_key_setting_hint);
            resetButton.setVisibility(View.GONE);
            functionButton.setVisibility(View.GONE);
            announceHintDelayed();
        });

        functionButton.setOnClickListener(v -> showFunctionPicker());
    }

    /**
     * 显示要设置的功能,这样用户能选择按下的组合功能是哪一个
     */
    public final void showFunctionPicker() {
        String title = "请设置Ctrl+" + secondKey + "的功能";
        hintView.setText(title);
        // The dialog rows follow rotorBeans order, so the clicked index "which" selects the
        // matching rotor bean.
        final ArrayList<RotorBean> rotorBeans = RotorUtils.loadDefaultRotorList(getActivity());
        String[] functions = new String[rotorBeans.size()];
        for (int i = 0, length = rotorBeans.size(); i < length; i++) {
            functions[i] = rotorBeans.get(i).itemName;
        }

        DialogUtils.showListDialog(getActivity(), title, functions, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Removing the old entry first means an edit never leaves a duplicate, and the
                // entry count stays the same.
                if (editIndex >= 0) {
                    //移除被替换的旧组合键
                    combinationKeys.remove(editIndex);
                    persistKeys();
                }
                CombinationKeyBean combinationKeyBean = new CombinationKeyBean();
                combinationKeyBean.secondKey = secondKey;
                combinationKeyBean.mainKeyType = mainKeyType;
                combinationKeyBean.secondKeyCode = secondKeyCode;
                combinationKeyBean.rotorId = rotorBeans.get(which).value;
                combinationKeyBean.rotorTitle = rotorBeans.get(which).itemName;
                // The entry is inserted at the front. For example, editing B at index 1 of [A, B,
                // C] gives [A, C] and then [B', A, C], so the changed key tops the settings list
                // after it reloads.
                combinationKeys.add(0, combinationKeyBean);
                persistKeys();
                // 1001 is the result code that CombinationKeySettingActivity.onActivityResult
                // checks before reloading.
                setResult(1001);
                finish();
            }
        });
        // This is set even if the dialog is closed without a choice, so further presses are not
        // recorded until Reset is pressed.
        settingFunction = true;
    }

    /**
     * 持久化组合按键设置
     */
    public final void persistKeys() {
        SharedPrefsUtils.putPreferenceValueTo(preferences, getString(R.string.pref_costom_full_hardkey_combination_key), combinationKeys.size() == 0 ? "" : JsonUtils.toJson2(combinationKeys));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //未在选择功能且按住Ctrl时，记录组合键
        if (!settingFunction && event.isCtrlPressed()) {
            boolean digitKey = keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9;
            boolean letterKey = keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z;
            if (letterKey || digitKey) {
                //按下了 Ctrl+字母或数字
                //字母键码映射为对应的小写字母字符
                int offset = 'a' - KeyEvent.KEYCODE_A;
                if (letterKey) {
                    keyCode += offset;
                }

                String key;
                if (digitKey) {
                    key = ImeUtils.digitForKeyCode(keyCode);
                } else {
                    //字母
                    key = String.valueOf((char) keyCode).toUpperCase();
                }

                //检查是否有重复
                for (int i = 0; i < combinationKeys.size(); i++) {
                    // The shifted code is compared with the stored secondKeyCode, so stored letter
                    // entries must use the same shifted form.
                    if (keyCode == combinationKeys.get(i).secondKeyCode) {
                        int finalKeyCode = keyCode;
                        String finalKey = key;
                        int index = i;
                        // Confirming makes the entry found at index the replacement target, so its
                        // function is overwritten instead of a duplicate being added. Cancelling
                        // records nothing.
                        DialogUtils.createDialogWithButtons(getActivity(), null, "组合键 Ctrl+" + combinationKeys.get(i).secondKey + " 已经被占用,请确认要修改吗? ", getString(R.string.ok), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                settingFunction = true;
                                resetButton.setVisibility(View.VISIBLE);
                                functionButton.setVisibility(View.VISIBLE);
                                editIndex = index;
                                mainKeyType = 1;
                                secondKeyCode = finalKeyCode;
                                secondKey = finalKey;
                                showFunctionPicker();
                            }
                        }, null).show();
                        // The method returns at the first match, which skips the new-key path
                        // below.
                        return super.onKeyDown(keyCode, event);
                    }
                }
                // When no entry matches, the key is recorded as a Ctrl combination (type 1), and
                // the picker plus the reset and function buttons are shown.
                mainKeyType = 1;
                secondKeyCode = keyCode;
                secondKey = key;
                showFunctionPicker();
                resetButton.setVisibility(View.VISIBLE);
                functionButton.setVisibility(View.VISIBLE);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 广播本页面是否接管 Ctrl 组合键及相关按键列表
     */
    public void sendControlKeyBroadcast(Context context, boolean isShow, char[] combinKey) {
        // The broadcast carries the foreground flag and the key array under fixed extra names that
        // the receiver has to use.
        Intent intent = new Intent();
        intent.setAction("com.wellelor.action.CONTROL_KEY_EVENT");
        intent.putExtra("control_key_event", isShow);
        intent.putExtra("control_key_array", combinKey);
        context.sendBroadcast(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is sent false on pause and true on resume, so it follows whether this page is
        // in the foreground.
        sendControlKeyBroadcast(this, false, buildControlKeyArray());
    }

    @Override
    public void onResume() {
        super.onResume();
        sendControlKeyBroadcast(this, true, buildControlKeyArray());
    }

    /**
     * 延迟一秒朗读提示文字
     */
    public final void announceHintDelayed() {
        // A Handler built without a looper on the UI thread posts to the main thread. The hint
        // text is read when the message arrives, so the announcement speaks whatever the hint says
        // one second later.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                hintView.announceForAccessibility(hintView.getText());
            }
        };
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * 组合成管理Ctrl虚拟键的字符数组
     */
    public final char[] buildControlKeyArray() {
        // The array has 6 modifier codes, 10 digit codes and 26 letter codes, which fill exactly
        // 42 slots and leave sum at 42. Each entry is a raw key code cast to char, unlike the
        // shifted letter codes stored in the beans.
        char[] less = new char[42];
        int sum = 0;
        less[sum++] = 'q';//KEYCODE_CTRL_LEFT
        less[sum++] = 'r';//KEYCODE_CTRL_RIGHT
        less[sum++] = '9';//KEYCODE_ALT_LEFT
        less[sum++] = ':';//KEYCODE_ALT_RIGHT
        less[sum++] = ';';//KEYCODE_SHIFT_LEFT
        less[sum++] = '<';//KEYCODE_SHIFT_RIGHT
        //0-9 与 A-Z 的键码
        for (int i = 0; i < 10; i++) {
            // KEYCODE_0 to KEYCODE_9 are consecutive constants, as are KEYCODE_A to KEYCODE_Z, so
            // adding i walks each range.
            less[sum++] = (char) (KeyEvent.KEYCODE_0 + i);
        }

        for (int i = 0; i < 26; i++) {
            less[sum++] = (char) (KeyEvent.KEYCODE_A + i);
        }
        return less;
    }
}
