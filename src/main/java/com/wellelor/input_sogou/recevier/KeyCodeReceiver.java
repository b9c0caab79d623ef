/*
 * Turns broadcasts into input actions on the running input method service. Key-injection intents
 * become raw key down or up events, or committed text, on the current input connection.
 * Setting-change intents toggle volume-key handling. Any broadcast is dropped while no service
 * instance exists.
 */
package com.wellelor.input_sogou.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.wellelor.input_sogou.service.ImeService;

public class KeyCodeReceiver extends BroadcastReceiver {
    public static final String ACTION_KEY_INJECTION = "com.wellelor.action.KEY_INJECTION";
    public static final String EXTRA_KEY_CODE_INFO = "key_code_info";
    public static final String EXTRA_TEXT_INFO = "text_info";

    public static final String ACTION_SETTING_CHANGE = "com.wellelor.action.SETTING_CHANGE";
    public static final String EXTRA_SETTING_ITEM = "setting_item";
    public static final String EXTRA_SETTING_VALUE = "setting_value";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(ImeService.getInstance() == null){
            return;
        }

        // Key injection wins over text: the text extra is only committed when the key extra is
        // null or empty.
        if(intent.getAction().equals(ACTION_KEY_INJECTION)){
            String key = intent.getStringExtra(EXTRA_KEY_CODE_INFO);
            String text = intent.getStringExtra(EXTRA_TEXT_INFO);

            final InputConnection ic = ImeService.getInstance().getCurrentInputConnection();
            if (ic == null)
                return;

            if(!TextUtils.isEmpty(key)){
                // 格式: "动作/键码"，0 为按下，1 为抬起
                String[] keys = key.split("\\/");
                // One timestamp serves as both down time and event time for a press. For example,
                // "0/66" sends ACTION_DOWN for key code 66 and "1/66" sends the matching
                // ACTION_UP. Any other action value sends nothing.
                long currentTime = SystemClock.uptimeMillis();
                if(keys[0] == "0" || keys[0].equals("0")){
                    int keyCode = Integer.parseInt(keys[1]);
                    KeyEvent event = new KeyEvent(currentTime, currentTime, KeyEvent.ACTION_DOWN, keyCode,0);
                    ic.sendKeyEvent(event);
                    return;
                }

                if(keys[0] == "1" || keys[0].equals("1")){
                    int keyCode = Integer.parseInt(keys[1]);
                    KeyEvent event = new KeyEvent(currentTime, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode,0);
                    ic.sendKeyEvent(event);
                    return;
                }

            }else if(!TextUtils.isEmpty(text)){
                ImeService.getInstance().commitWord(text);
            }
        }else if(intent.getAction().equals(ACTION_SETTING_CHANGE)){
            String settingItem = intent.getStringExtra(EXTRA_SETTING_ITEM);
            if (settingItem == null) {
                return;
            }

            // Only the "hot_key" item is handled. A missing value, or anything other than "true"
            // in any letter case, disables volume-key handling.
            if (settingItem.equals("hot_key")) {
                String isSupport = intent.getStringExtra(EXTRA_SETTING_VALUE);
                boolean isHotKeySupport = false;
                if (isSupport != null) {
                    isHotKeySupport = Boolean.parseBoolean(isSupport);
                }

                ImeService.getInstance().setVolumeKeyEnabled(isHotKeySupport);
            }
        }
    }
}
