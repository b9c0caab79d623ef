/*
 * Key handler in which key 1003 toggles the shared caps state between 1 and 2. In mode 2,
 * lowercase letter keys are committed directly instead of going through the base handler.
 */
package app.ime.input;

import app.ime.core.KeyDefinition;
import com.wellelor.input_sogou.service.ImeService;

public class ChineseEnglishMode extends KeyInputHandler {
    public static ChineseEnglishMode mInstance;

    public ChineseEnglishMode(ImeService service) {
        super(service);
    }

    public static ChineseEnglishMode getInstance(ImeService service) {
        if (mInstance == null) {
            mInstance = new ChineseEnglishMode(service);
        }
        return mInstance;
    }

    @Override
    public void handleKeyCode(int keyCode) {
        switch (keyCode) {
            case 1003:
                // This toggle never returns to 0: any mode other than 2, including 0, becomes 2,
                // and 2 becomes 1.
                if (CapsLockState.getInstance().capsMode != 2) {
                    CapsLockState.getInstance().capsMode = 2;
                } else
                    CapsLockState.getInstance().capsMode = 1;
                service.keyboardView.updateKeyState(CapsLockState.getInstance().capsMode, InputWaySwitcher.getInstance(service).currentWay);
                String speak;
                // Mode 1 is announced with the Chinese-mode label, not an uppercase label.
                if (CapsLockState.getInstance().capsMode == 2)
                    speak = "大写锁定";
                else speak = "中文";
                service.speak(speak);
                break;
            default:
                super.handleKeyCode(keyCode);
                break;
        }
    }

    public final boolean isAsciiKey(int keyCode) {
        // Inclusive range: 39 and 122 both count, while 38 and 123 do not.
        return ((keyCode >= 39) && (keyCode <= 122));
    }

    @Override
    public void dispatchKeyEvent(KeyDefinition key) {
        if (key == null) return;
        int mode = CapsLockState.getInstance().capsMode;// 0:小写;1:大写;2:大写锁定
        // Codes 97–122 are ASCII 'a'–'z'. The key is recorded in pendingKeys and its label is
        // committed unchanged.
        if ((mode == 2) & (key.getKeyCode() >= 97) && key.getKeyCode() <= 122) {
            pendingKeys.add(key);
            service.commitWord((key.getLabel()));
        } else {
            super.dispatchKeyEvent(key);
        }
    }
}
