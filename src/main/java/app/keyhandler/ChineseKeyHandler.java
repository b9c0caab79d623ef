/*
 * Routes hardware key events for the full keyboard into the soft-keyboard machinery. onKeyDown and
 * onKeyUp both lead to onUnhandledKey, which first makes sure a key map exists and then branches
 * on the service's Ctrl, Alt and Shift flags. Plain letters become layout key definitions and are
 * dispatched as if tapped. Alt looks up custom phrases, and Ctrl runs editing actions or
 * user-configured rotor combinations. Other keys drive Escape, Space, Delete and Enter handling or
 * are committed as characters, with punctuation going through commitSymbol and all text output
 * ending in commitText.
 */
package app.keyhandler;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.CombinationKeyBean;
import com.wellelor.input_sogou.bean.CustomPhrasesBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.view.CandidateToolBarController;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.LinkedList;

import app.ime.core.ImeSettings;
import app.ime.core.KeyDefinition;
import app.ime.core.KeyDrawer;
import app.ime.input.CapsLockState;
import app.ime.input.InputWaySwitcher;
import app.ime.input.KeyInputHandler;
import feedback.FeedbackManager;
import ime.ImeOperations;
import ime.RotorUtils;

/**
 * 全键盘按键处理器.
 */
public final class ChineseKeyHandler extends KeyHandler {
    public ChineseKeyHandler(ImeService service) {
        super(service);
    }

    /**
     * 在键盘按键列表中查找指定键码的按键定义.
     *
     * @param keyCode 按键键码
     * @param keys 键盘按键列表
     * @return 按键定义，未找到返回 {@code null}
     */
    @Override
    public KeyDefinition findKeyInList(int keyCode,
            LinkedList<KeyDefinition> keys) {
        // A null list yields null and null entries are skipped. The first key whose code matches
        // wins, so duplicates later in the list are never returned.
        if (keys == null)
            return null;
        for (KeyDefinition key : keys) {
            if (key == null)
                continue;
            if (key.getKeyCode() != keyCode)
                continue;
            return key;
        }
        return null;
    }

    /**
     * 在键盘布局中查找指定键码的按键定义.
     *
     * @param keyCode 按键键码
     * @param keyMap 键盘布局
     * @return 按键定义，未找到返回 {@code null}
     */
    @Override
    public KeyDefinition findKeyInMap(int keyCode, KeyDrawer keyMap) {
        if (keyMap == null)
            return null;
        // Searches only the map's keys list, so a null map and a missing key both give null.
        return findKeyInList(keyCode, keyMap.keys);
    }

    /**
     * 处理物理键盘按下事件.
     *
     * @param keyCode 按键键码
     * @param event 按键事件
     * @return 事件是否已消费
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result of onUnhandledKey is discarded. Every press is reported as consumed, even
        // when a letter has no key definition in the layout.
        onUnhandledKey(keyCode, event);
        return true;
    }

    /**
     * 处理物理键盘松开事件.
     *
     * @param keyCode 按键键码
     * @param event 按键事件
     * @return 事件是否已消费
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        /* 只处理 Shift 键和空格键的抬起事件 */
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
                || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            // Releases reach onUnhandledKey only for these keys, because a lone Shift tap and the
            // Space action both take effect on release. Releases of any other key are consumed
            // here without action.
            return onUnhandledKey(keyCode, event);
        }
        return true;
    }

    /**
     * Zeroes modifierState and asks the current input connection, when one exists, to drop the
     * generic, left and right Alt meta bits. With no connection, only the field is reset.
     */
    public final void clearAltState() {
        modifierState = 0;
        InputConnection ic = ime.getCurrentInputConnection();
        if (null != ic) {
            ic.clearMetaKeyStates(KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON
                    | KeyEvent.META_ALT_RIGHT_ON);
        }
    }

    /**
     * Zeroes modifierStateAlt and clears the generic, left and right Shift meta bits on the
     * current input connection, skipping that step when no connection is bound.
     */
    public final void clearShiftState() {
        modifierStateAlt = 0;
        InputConnection ic = ime.getCurrentInputConnection();
        if (null != ic) {
            ic.clearMetaKeyStates(KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON
                    | KeyEvent.META_SHIFT_RIGHT_ON);
        }
    }

    /**
     * 处理其他的按键事件.
     *
     * @param pKeyId 按键键码
     * @param event 按键事件
     * @return 事件是否已消费
     */
    @Override
    public boolean onUnhandledKey(int pKeyId, KeyEvent event) {
        // 抬起事件只处理空格键和修饰键
        if (event.getAction() == KeyEvent.ACTION_UP && pKeyId != KeyEvent.KEYCODE_SPACE &&
                !isModifierKey(pKeyId)) {
            // Releases of ordinary keys are consumed here, so each key acts once, on its press.
            return true;
        }

        KeyInputHandler action = ime.keyboardView.keyboardAction;

        // Shift 键抬起时的处理
        if (isModifierKey(pKeyId)) {
            if (pKeyId == KeyEvent.KEYCODE_SHIFT_LEFT
                    || pKeyId == KeyEvent.KEYCODE_SHIFT_RIGHT) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // A Shift release acts only when Shift was the last key pressed (a tap on its
                    // own, not Shift+letter). Returning here keeps the release out of the layout
                    // logic below.
                    if (ime.lastKeyCode == pKeyId) {
                        if (InputWaySwitcher.getInstance(ime).currentWay == 3) {
                            action.handleKeyCode(10022);
                        } else {
                            action.handleKeyCode(1002);
                        }
                        return true;
                    }
                }
            }
        }

        KeyDrawer keyMap = ime.keyboardView.getKeyMap();
        // With no key map yet, one is built by switching ways. Ways 0, 1, 5, 6, 8, 9, 10 and 11
        // are replaced by way 3, and any other way is switched to itself so that its map is
        // rebuilt.
        if (keyMap == null) {
            int currentWay = ImeSettings.getInstance(ime).getCurrentInputWay();
            if (currentWay == 0
                    || currentWay == 10
                    || currentWay == 1
                    || currentWay == 11
                    || currentWay == 9
                    || currentWay == 8
                    || currentWay == 5
                    || currentWay == 6) {
                InputWaySwitcher.getInstance(ime).switchWay(3);
            } else {
                InputWaySwitcher.getInstance(ime).switchWay(currentWay);
            }
            // The event is recorded before the map is read again. If the switch still produced no
            // map, the base handler takes the key below.
            ime.recordKeyState(event);
            keyMap = ime.keyboardView.getKeyMap();
        }
        if (keyMap == null) {
            return super.onUnhandledKey(pKeyId, event);
        }

        CandidateToolBarController editorPanel = ime.editorPanel;
        // Any expanded editor panel gets onEmpty before the key is interpreted, whatever the key
        // turns out to be.
        if (editorPanel.isExpanded()) {
            editorPanel.onEmpty();
        }

        boolean isLetter = pKeyId >= KeyEvent.KEYCODE_A && pKeyId <= KeyEvent.KEYCODE_Z;
        boolean isDigit = pKeyId >= KeyEvent.KEYCODE_0 && pKeyId <= KeyEvent.KEYCODE_9;

        // Unmodified letters are looked up in the layout at keycode + 68. This turns Android's
        // KEYCODE_A (29) into 97, the character code of 'a', and KEYCODE_Z (54) into 122 ('z').
        if (!ime.ctrlPressed && !ime.altPressed && !ime.shiftPressed && isLetter) {
            KeyDefinition key = findKeyInMap(pKeyId + 68, keyMap);
            if (null == key) {
                // A letter missing from the layout returns false, though onKeyDown still reports
                // it as consumed.
                return false;
            }
            int currentWay = InputWaySwitcher.getInstance(ime).currentWay;
            // In ways 2, 3 and 7 the key label is spoken before dispatch.
            if (currentWay == 2
                    || currentWay == 3
                    || currentWay == 7) {
                ime.speak(key.getLabel());
            }
            action.dispatchKeyEvent(key);
            return true;
        }

        // With Alt held, a code that ImeUtils.isLetterOrDigitKey accepts commits the first content
        // entry of the matching custom phrase. It returns true whether or not a phrase was found.
        // Alt with any other key falls through to the Ctrl and character handling.
        if (ime.altPressed) {
            if (isLetter) {
                // The two steps add 68 in total, the same offset as plain letters. For example,
                // KEYCODE_B (30) gives phraseKeyId 98, and the label of that layout key, if
                // present, is passed along.
                pKeyId = pKeyId + 67;
                int phraseKeyId = pKeyId + 1;
                KeyDefinition key = findKeyInMap(phraseKeyId, keyMap);
                if (ImeUtils.isLetterOrDigitKey(phraseKeyId)) {
                    CustomPhrasesBean customPhrasesBean = ImeUtils.findCustomPhrase(ime, phraseKeyId,
                            key == null ? null : key.getLabel());
                    if (customPhrasesBean != null) {
                        commitText(customPhrasesBean.content.get(0));
                    }
                    return true;
                }
            } else if (isDigit) {
                    // Digits keep their raw keycode, with the text from digitForKeyCode as the
                    // label.
                    if (ImeUtils.isLetterOrDigitKey(pKeyId)) {
                        CustomPhrasesBean customPhrasesBean = ImeUtils.findCustomPhrase(ime, pKeyId,
                                ImeUtils.digitForKeyCode(pKeyId));
                        if (customPhrasesBean != null) {
                            commitText(customPhrasesBean.content.get(0));
                        }
                        return true;
                    }
            }
        }

        // Ctrl always ends the event here with true, so a Ctrl combination never reaches the
        // character branch below.
        if (ime.ctrlPressed) {
            if (!isLetter && !isDigit) {
                switch (pKeyId) {
                    case KeyEvent.KEYCODE_ENTER:
                        ime.commitWord("\n");
                        FeedbackManager.getInstance(ime).play(1);
                        ime.speak(ime.getString(R.string.line_feed));
                        break;
                    case KeyEvent.KEYCODE_SPACE:
                        // Acts on the release only and ignores the press, so one Ctrl+Space
                        // keystroke commits once.
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            ime.editorPanel.commitLastChar();
                        }
                        break;
                    case KeyEvent.KEYCODE_PAGE_UP:
                    case KeyEvent.KEYCODE_DPAD_UP:
                        // 标记一段内容的开始
                        ime.inputStateManager.getGestureController().textEditor.setStartIndex(ImeUtils.getCursorPosition(ime));
                        ime.speak("已选择开始点");
                        break;
                    case KeyEvent.KEYCODE_PAGE_DOWN:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // 标记一段内容的结束
                        ime.inputStateManager.getGestureController().textEditor.setEndIndex(ImeUtils.getCursorPosition(ime));
                        ime.speak("已选择结束点");
                        break;
                    case KeyEvent.KEYCODE_MOVE_HOME:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        RotorUtils.executeRotor(ime, 7);
                        break;
                    case KeyEvent.KEYCODE_MOVE_END:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        RotorUtils.executeRotor(ime, 13);
                        break;
                    default:
                        break;
                }
            } else {
                // 字母键转换为键盘布局中的键码
                if (isLetter) {
                    // Letters get the same +68 offset as the plain-letter branch, so combinations
                    // are matched against layout codes (KEYCODE_C, 31, becomes 99). Digits keep
                    // their raw Android keycode.
                    pKeyId = pKeyId + 68;

                }

                /* 读取用户设置的组合键，未设置时使用默认组合键 */
                String combkeyjson = (String) SharedPrefsUtils.getPreferenceValue(ime, "ime_config_file",
                        ime.getString(R.string.pref_costom_full_hardkey_combination_key),
                        JsonUtils.toJson2(ImeUtils.loadCombinationKeys(ime)));

                // When nothing is stored, the serialized default combination list is used. That
                // default JSON is built on every Ctrl keystroke, even when a stored value exists,
                // because Java evaluates the argument before the call.
                if (!TextUtils.isEmpty(combkeyjson)) {
                    ArrayList<CombinationKeyBean> combinationKeys = JsonUtils.fromJsonString(combkeyjson,
                            new TypeToken<ArrayList<CombinationKeyBean>>() {
                            });
                    if (combinationKeys != null && combinationKeys.size() != 0) {
                        for (int i = 0, len = combinationKeys.size(); i < len; i++) {
                            CombinationKeyBean combinationKey = combinationKeys
                                    .get(i);
                            // Only secondKeyCode is compared, since Ctrl is implied by this
                            // branch. Every matching entry runs its rotor, so duplicate bindings
                            // for one key run several actions in list order.
                            if (combinationKey.secondKeyCode == pKeyId) {
                                RotorUtils.executeRotor(ime,
                                        combinationKeys.get(i).rotorId);
                            }
                        }
                    }
                }
            }
            return true;
        }

        // Read once before the switch. A non-zero mode makes Escape close the composer panels
        // instead of the IME.
        int composerState = ime.getComposerHelper().getActiveMode();

        switch (pKeyId) {
            // Escape works in priority order: it clears candidates when the panel is expanded,
            // otherwise closes composer panels, and only when neither applies closes the IME.
            case KeyEvent.KEYCODE_ESCAPE:
                // 候选窗展开时优先处理候选窗
                if (ime.editorPanel.isExpanded()) {
                    ImeUtils.clearCandidates(ime);
                    return true;
                }
                if (composerState != 0) {
                    ime.getComposerHelper().closeAllPanels();
                } else if (!ime.editorPanel.isExpanded()) {
                    ImeOperations.closeIme(ime);
                }
                break;
            case KeyEvent.KEYCODE_SPACE:
                // Space acts only on release and ignores the press, passing KEYCODE_SPACE (62) to
                // handleKeyCode.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    action.handleKeyCode(pKeyId);
                }
                break;
            case KeyEvent.KEYCODE_DEL:
                action.handleKeyCode(KeyEvent.KEYCODE_DEL);
                break;
            case KeyEvent.KEYCODE_ENTER:
                cancelAction(action);
                break;
            default:
                // While the panel is expanded, a semicolon is turned into a synthetic key of type
                // 0, code 39 and label 分词, then dispatched like a tapped key instead of producing
                // text. This also takes precedence over Shift+semicolon.
                if (pKeyId == KeyEvent.KEYCODE_SEMICOLON && ime.editorPanel.isExpanded()) {
                    KeyDefinition key = new KeyDefinition();
                    key.setType(0);
                    key.setKeyCode(39);
                    key.setLabel("分词");
                    action.dispatchKeyEvent(key);
                } else {
                    int keyCode;
                    // Shift or Alt is applied explicitly from the service flags rather than from
                    // the event's own meta state, and Shift wins when both are held.
                    if (ime.shiftPressed) {
                        keyCode = event.getUnicodeChar(KeyEvent.META_SHIFT_ON);
                    } else if (ime.altPressed) {
                        keyCode = event.getUnicodeChar(KeyEvent.META_ALT_ON);
                    } else {
                        keyCode = event.getUnicodeChar();
                    }
                    // getUnicodeChar returns 0 for keys that produce no character, such as arrows
                    // and function keys. Those keys go to handleKeyCode with their raw code.
                    if (keyCode != 0) {
                        // These keys get mode-dependent punctuation through commitSymbol. Brackets
                        // and semicolon qualify only with Shift, so their unshifted forms fall
                        // through to the full-width conversion below.
                        if (pKeyId == KeyEvent.KEYCODE_4
                                || pKeyId == KeyEvent.KEYCODE_6
                                || pKeyId == KeyEvent.KEYCODE_COMMA
                                || pKeyId == KeyEvent.KEYCODE_PERIOD
                                || pKeyId == KeyEvent.KEYCODE_GRAVE
                                || pKeyId == KeyEvent.KEYCODE_MINUS
                                || pKeyId == KeyEvent.KEYCODE_APOSTROPHE
                                || pKeyId == KeyEvent.KEYCODE_SLASH
                                || (ime.shiftPressed && (pKeyId == KeyEvent.KEYCODE_LEFT_BRACKET
                                || pKeyId == KeyEvent.KEYCODE_RIGHT_BRACKET
                                || pKeyId == KeyEvent.KEYCODE_SEMICOLON))) {
                            commitSymbol(pKeyId, event, keyMap);
                            return true;
                        }

                        // 中文输入方式下，非字母字符转为全角字符输出
                        boolean flag = ImeUtils.isChineseInputWay(ime);
                        // Printable ASCII 0x21 to 0x7E maps into the Unicode full-width block by
                        // adding 0xFEE0. For example, '=' (0x3D) becomes U+FF1D '＝' and '1' (0x31)
                        // becomes U+FF11 '１'. Space (0x20) is outside the range, and letters are
                        // excluded.
                        if (!isLetter && flag && keyCode >= 0x21 && keyCode <= 0x7E) {
                            keyCode = keyCode + (0xFEE0);
                        }
                        String text = String.valueOf((char) keyCode);
                        // Letters reach this point only with Shift or Alt held, because unmodified
                        // ones were dispatched earlier. With caps mode on, Shift+A gives 'A' from
                        // getUnicodeChar, which is then lowered to 'a', inverting Shift.
                        if (isLetter
                                && (CapsLockState.getInstance().capsMode != 0)) {
                            text = text.toLowerCase();
                        }

                        commitText(text);
                    } else {
                        action.handleKeyCode(pKeyId);
                    }
                }
                break;
        }

        return true;
    }

    /**
     * 按输入方式输出按键对应的标点符号.
     *
     * @param pKeyId 按键键码
     * @param event 按键事件
     * @return 事件是否已消费
     */
    public final boolean commitSymbol(int pKeyId, KeyEvent event, KeyDrawer keyMap) {
        boolean shift = ime.shiftPressed;

        ImeService target = ime;
        // Shift comes from the service flag, not from the event. The Chinese or ASCII form is
        // chosen by isChineseInputWay.
        boolean flag = ImeUtils.isChineseInputWay(target);
        switch(pKeyId) {
            // The bracket and semicolon cases ignore shift because onUnhandledKey sends those keys
            // here only while Shift is held. They therefore emit the shifted forms: 「」 or {} and ：
            // or :.
            case KeyEvent.KEYCODE_LEFT_BRACKET:
                String openRoof = flag ? "「" : "{";
                commitText(openRoof);
                break;
            case KeyEvent.KEYCODE_RIGHT_BRACKET:
                String closeRoof = flag ? "」" : "}";
                commitText(closeRoof);
                break;
            case KeyEvent.KEYCODE_MINUS:
                // Unshifted minus is '-' in every way. Shift gives the doubled Chinese dash or
                // '_'.
                String line = shift ? (flag ? "——" : "_") : "-";
                commitText(line);
                break;
            case KeyEvent.KEYCODE_6:
                // Unshifted 4 and 6 in a Chinese way give full-width digits (U+FF14, U+FF16), in
                // line with the full-width conversion used for other keys.
                String caret = shift ? (flag ? "……" : "^") : (flag ? "６" : "6");
                commitText(caret);
                break;
            case KeyEvent.KEYCODE_4:
                String lowLine = shift ? (flag ? "￥" : "$") : (flag ? "４" : "4");
                commitText(lowLine);
                break;
            case KeyEvent.KEYCODE_SEMICOLON:
                String semicolon = flag ? "：" : ":";
                commitText(semicolon);
                break;
            case KeyEvent.KEYCODE_COMMA:
                String comma = shift ? (flag ? "《" : "<") : (flag
                        ? "，"
                        : ",");
                commitText(comma);
                break;
            case KeyEvent.KEYCODE_PERIOD:
                String dot = shift ? (flag ? "》" : ">")
                        : (flag ? "。" : ".");
                commitText(dot);
                break;
            case KeyEvent.KEYCODE_GRAVE:
                // Shift+grave gives '~' in both ways.
                String circumflex = shift ? "~" : (flag ? "·" : "`");
                commitText(circumflex);
                break;
            case KeyEvent.KEYCODE_SLASH:
                String forwardSlash = shift ? (flag ? "？" : "?")
                        : (flag ? "、" : "/");
                commitText(forwardSlash);
                break;
            case KeyEvent.KEYCODE_APOSTROPHE:
                String apos;
                if (shift) {
                    apos = flag ? "“”" : "\"";
                } else {
                    apos = flag ? "‘’" : "'";
                }
                // Quotes are committed as an opening and closing pair through commitWord directly,
                // so the spoken text can be a description instead of the raw pair. In a Chinese
                // way, a left-arrow press then places the cursor between the two marks.
                target.commitWord(apos);
                target.speak(flag ? (shift ? "左右双引号" : "左右单引号") : apos);
                if (flag) {
                    target.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
                }
                break;
            default:
                break;
        }
        // The base handler's result is returned, but onUnhandledKey ignores it and reports the key
        // as consumed.
        return super.onUnhandledKey(pKeyId, event);
    }

    /**
     * 输出一段文字.
     *
     * @param text 待输出的文字
     */
    public final void commitText(String text) {
        // Null and empty strings are dropped, so nothing is committed or spoken.
        if (!TextUtils.isEmpty(text)) {
            ime.commitWord(text);
            ime.speak(text);
        }
    }
}
