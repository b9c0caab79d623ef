/*
 * Concrete key handler built on KeyHandler. Long presses of star, pound and menu set comboPending,
 * and onKeyUp turns that into an absorbed up so their short-press actions do not run. Long presses
 * of 1, pound and menu also trigger their own actions. onUnhandledKey handles short presses: star
 * switches ways or commits, pound runs handleBackOrHome, digits go through dispatchKeyAction, and
 * other keys reach the keyboard's KeyInputHandler.
 */
package app.keyhandler;

import android.view.KeyEvent;

import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.DeviceUtils;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.view.CandidateToolBarController;
import com.wellelor.input_sogou.view.KeyboardView;

import app.ime.core.AssociateConfig;
import app.ime.core.KeyDrawer;
import app.ime.input.InputWaySwitcher;
import app.ime.input.KeyInputHandler;

public final class VoiceKeyHandler extends KeyHandler {

    public static int instanceCount;
    /**
     * Guards every access to comboPending made in this class.
     */
    public Object lock = new Object();
    public boolean voiceKeyDown;
    public InputWaySwitcher keyMapper;

    public VoiceKeyHandler(ImeService ime) {
        super(ime);
        this.keyMapper = InputWaySwitcher.getInstance(ime);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {

        // A long press of star, pound or menu leaves comboPending set. Setting longPressed before
        // super.onKeyUp absorbs the up even when handled is already false; when handled is still
        // true, super clears both flags. Either way true is returned and onUnhandledKey is not
        // reached.
        if (keyCode == KeyEvent.KEYCODE_STAR || keyCode == KeyEvent.KEYCODE_POUND
                || keyCode == KeyEvent.KEYCODE_MENU) {
            synchronized (lock) {
                if (comboPending) {
                    longPressed = true;
                    comboPending = false;
                    super.onKeyUp(keyCode, keyEvent);
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, keyEvent);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent keyEvent) {
        // Composer mode is read once, before any panel is closed below.
        int state = ime.getComposerHelper().getActiveMode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
                // Long-pressing 1 sends code 1000 only when AssociateConfig is enabled and the
                // current way is 1.
                boolean isAssociatePlanOpen = AssociateConfig.getInstance(ime).isEnabled();
                int inputWay = InputWaySwitcher.getInstance(ime).currentWay;
                if (isAssociatePlanOpen && inputWay == 1) {
                    KeyInputHandler keyboardAction = ime.keyboardView.keyboardAction;
                    if (keyboardAction != null) {
                        keyboardAction.handleKeyCode(1000);
                    }
                }
                break;
            case KeyEvent.KEYCODE_STAR:
                synchronized (lock) {
                    comboPending = true;
                }
                break;
            case KeyEvent.KEYCODE_POUND:
                synchronized (lock) {
                    comboPending = true;
                }
                // Panels are closed only when the candidate panel is collapsed and composer mode
                // is 0 or 1.
                if (!ime.editorPanel.isExpanded() && (state == 0 || state == 1)) {
                    ime.getComposerHelper().closeAllPanels();
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                synchronized (lock) {
                    comboPending = true;
                }
                if (!ime.editorPanel.isExpanded()//候选词区域未展开
                        && (state == 0 || state == 1)){
                    //切换成无障碍模式
                    ImeUtils.sendTouchExplorationState(ime, true);
                    // Only reached when the candidate panel is collapsed and the composer state is
                    // 0 or 1. The hover window is then shown for the current screen state.
                    ime.inputStateManager.toggleInputMode();
                }
                break;
        }

        // The base version always returns true.
        return super.onKeyLongPress(keyCode, keyEvent);
    }

    @Override
    public boolean onUnhandledKey(int keyCode, KeyEvent keyEvent) {

        KeyboardView keyboardView = ime.keyboardView;
        KeyInputHandler keyAction = keyboardView.keyboardAction;
        KeyDrawer keyMap = keyboardView.getKeyMap();

        // A missing key map switches to way 1, but the local keyMap stays null, so
        // dispatchKeyAction below can only apply its built-in overrides for keys 0 and 1.
        if (keyMap == null) {
            InputWaySwitcher.getInstance(ime).switchWay(1);
        }
        CandidateToolBarController cp;
        cp = ime.editorPanel;
        if (cp.isExpanded()) {
            cp.onEmpty();
        }
        // Pound, star and menu count as modifiers, so they end here and never reach the switch
        // further down. Only left shift uses the code translated for way 9; right shift, both alts
        // and menu return true without action.
        if (isModifierKey(keyCode)) {
            int code = KeyMapper.getInstance(ime).translateKey(9, keyCode);
            switch (keyCode) {
                case KeyEvent.KEYCODE_SHIFT_LEFT:
                    keyAction.handleKeyCode(code);
                    break;
                case KeyEvent.KEYCODE_POUND:
                    if (ime.getComposerHelper().getActiveMode() != 5) {
                        handleBackOrHome(keyAction);
                    }
                    break;
                case KeyEvent.KEYCODE_STAR:
                    // With candidates shown in a text way, star calls commitIfComposing. Otherwise
                    // it switches input method only in composer modes 0 and 1, closing panels
                    // first in mode 1.
                    if (ime.editorPanel.isExpanded() && ImeUtils.isTextInputWay(ime)) {
                        ImeUtils.commitIfComposing(ime);
                    } else {
                        int state = ime.getComposerHelper().getActiveMode();
                        if (state == 0 || state == 1) {
                            if (state == 1) {
                                ime.getComposerHelper().closeAllPanels();
                            }
                            switchInputMethod();
                        }
                    }
                    break;
            }
            return true;
        }

        // Digits that dispatchKeyAction rejects fall through to the default branch and are sent as
        // raw key codes.
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if (dispatchKeyAction(keyCode, keyAction, keyMap)) {
                return true;
            }
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_POUND:
                if (ime.getComposerHelper().getActiveMode() != 5) {
                    handleBackOrHome(keyAction);
                }
                break;
            default:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // Enter is acted on only where isSpecialDevice() is true; elsewhere it is
                        // still absorbed.
                        if (!DeviceUtils.isSpecialDevice()) {
                            break;
                        }
                        // falls through
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        // An empty candidate view leads to a reset of the candidates and of the
                        // key action's pending state.
                        if (cp.getCandidateView().hasContent()) {
                            cp.commitSelection();
                        } else {
                            cp.resetCandidates();
                            keyAction.clearPending();
                        }
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        if (ime.editorPanel != null) {
                            keyAction.handleKeyCode(KeyEvent.KEYCODE_DEL);
                        }
                        break;
                    default:
                        keyAction.handleKeyCode(keyCode);
                        break;
                }
        }
        return true;
    }

    /**
     * With the panel expanded in a Chinese way the candidates are cleared; otherwise cancelAction
     * runs, which in the base class calls handleEnterKey.
     */
    public final void handleBackOrHome(KeyInputHandler keyAction) {
        if (ime.editorPanel.isExpanded() && ImeUtils.isChineseInputWay(ime)) {
            ImeUtils.clearCandidates(ime);
        } else {
            cancelAction(keyAction);
        }
    }
}
