/*
 * Caps handling for one input way. Key 1003 cycles a shared CapsLockState through three modes and
 * mirrors each change to the keyboard view, the engine's CAPSLOCK action, speech and the candidate
 * list. Typed keys then use up the one-shot mode 1 in one of two ways. For input way 3 with
 * AssociateConfig off, letters are committed straight away. Otherwise the mode drops back to 0
 * and, 300 ms later, the engine's caps is switched off. The caps state lives in CapsLockState and
 * the service.
 */
package app.ime.input;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.ime.core.AssociateConfig;
import app.ime.core.ImeSettings;
import app.ime.core.KeyDefinition;
import com.wellelor.input_sogou.service.ImeService;
import com.sohu.inputmethod.sdk.base.BaseCommons;

public class CapsLockMode extends KeyInputHandler {
    public static CapsLockState capsState;

    public static CapsLockMode instance;
    public ImeService service2;

    public CapsLockMode(ImeService service) {
        super(service);
        this.service2 = service;
        capsState = CapsLockState.getInstance();
    }

    /**
     * Lazy singleton; the service from the first call is the one kept.
     */
    public static CapsLockMode getInstance(ImeService service) {
        if (instance == null) {
            instance = new CapsLockMode(service);
        }
        return instance;
    }

    @Override
    public void handleKeyCode(int keyCode) {
        // With no engine interface every key is dropped here, including keys the base class would
        // otherwise handle.
        if (service2.baseInterface == null) {
            return;
        }
        switch (keyCode) {
            case 1003:
                // Cycles 0 → 1 → 2 → 0; for example, from 2, (2 + 1) % 3 gives 0.
                capsState.capsMode = (capsState.capsMode + 1) % 3;
                service2.keyboardView.updateKeyState(capsState.capsMode, InputWaySwitcher.getInstance(service2).currentWay);
                String speak = null;
                // Passed to the engine with the action; true when composing text is present.
                boolean composing = !TextUtils.isEmpty(service2.baseInterface.getComposing());
                if (CapsLockState.getInstance().capsMode == 0) {
                    service2.baseInterface.handleAction(BaseCommons.ACTION_TYPE.CAPSLOCK, false, composing);
                    speak = "小写";
                } else if (CapsLockState.getInstance().capsMode == 1) {
                    // Modes 1 and 2 both turn engine caps on. They differ in the spoken label and
                    // in that typing a key clears mode 1.
                    service2.baseInterface.handleAction(BaseCommons.ACTION_TYPE.CAPSLOCK, true, composing);
                    speak = "大写";
                } else if (CapsLockState.getInstance().capsMode == 2) {
                    service2.baseInterface.handleAction(BaseCommons.ACTION_TYPE.CAPSLOCK, true, composing);
                    speak = "大写锁定";
                }
                service2.speak(speak);
                service2.editorPanel.refreshCandidates();
                break;
            default:
                super.handleKeyCode(keyCode);
                break;
        }
    }

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            msg.what = 1;
            service2.speak("切换小写");
        }
    };

    @Override
    public void dispatchKeyEvent(KeyDefinition key) {
        if (key != null) {
            int mode = CapsLockState.getInstance().capsMode;// 0:小写;1:大写;2:大写锁定

            int wayIndex = ImeSettings.getInstance(service2).getCurrentInputWay();
            // In input way 3 without association, codes 97–122 (ASCII 'a'–'z') bypass the base
            // handler and are committed as their label. One-shot uppercase ends after that single
            // letter.
            if (wayIndex == 3 && !AssociateConfig.enabled && key.getKeyCode() >= 97 && key.getKeyCode() <= 122) {
                pendingKeys.add(key);
                service2.commitWord(key.getLabel());
                if (mode == 1) {
                    CapsLockState.getInstance().reset();
                    service2.keyboardView.updateKeyState(0, wayIndex);
                }
                return;
            }
            // Any other key in mode 1 resets caps at once. The engine is told to drop caps only
            // after 300 ms, so the super call below runs while the engine still has caps on.
            if (mode == 1) {
                CapsLockState.getInstance().reset();
                service2.keyboardView.updateKeyState(capsState.capsMode, InputWaySwitcher.getInstance(service2).currentWay);
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (service2.baseInterface != null) {
                            service2.baseInterface.handleAction(BaseCommons.ACTION_TYPE.CAPSLOCK, false, !TextUtils.isEmpty(service2.baseInterface.getComposing()));
                        }
                    }
                }.sendEmptyMessageDelayed(0, 300);
            }
        }
        // A null key is also passed on to the base class unchanged.
        super.dispatchKeyEvent(key);
    }
}
