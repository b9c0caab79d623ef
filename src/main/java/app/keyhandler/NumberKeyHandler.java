/*
 * Handles hardware keys while the number keyboard is active. Press and release both go through
 * onUnhandledKey, which guarantees a key map, empties an expanded editor panel and acts only on
 * digit presses. A digit either goes straight into the composition or is dispatched through the
 * inherited dispatchKeyAction against the current map.
 */
package app.keyhandler;

import android.view.KeyEvent;

import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.view.CandidateToolBarController;

import app.ime.core.KeyDrawer;
import app.ime.input.InputWaySwitcher;
import app.ime.input.KeyInputHandler;

/**
 * 数字键盘按键处理器.
 */
public final class NumberKeyHandler extends KeyHandler {
    /* 记录按下事件是否已被处理 */
    public boolean consumed;

    public NumberKeyHandler(ImeService service) {
        super(service);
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
        // onUnhandledKey returns true on every path, so consumed is true after each press and no
        // key event is handed back to the system.
        consumed = onUnhandledKey(keyCode, event);
        if (consumed)
            return true;
        return false;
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
        // Releases run the same routine, which only does the map and panel steps for them before
        // returning true.
        if (onUnhandledKey(keyCode, event))
            return true;
        return false;
    }

    /**
     * 处理其他的按键事件.
     *
     * @param keyCode 按键键码
     * @param event 按键事件
     * @return 事件是否已消费
     */
    @Override
    public boolean onUnhandledKey(int keyCode, KeyEvent event) {
        KeyInputHandler action = ime.keyboardView.keyboardAction;
        KeyDrawer keyMap = ime.keyboardView.getKeyMap();

        // keyMap is read again after this switch, so dispatchKeyAction receives the map of the new
        // way.
        if (keyMap == null) {
            InputWaySwitcher.getInstance(ime).switchWay(1);
            keyMap = ime.keyboardView.getKeyMap();
        }

        CandidateToolBarController editorPanel = ime.editorPanel;
        if (editorPanel.isExpanded()) {
            editorPanel.onEmpty();
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN  &&
                keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            // Composing means the composer's active mode is 1. The nested test reduces to two
            // cases. When composing, the digit is inserted directly and spoken. When way 9 is
            // current and nothing is composing, currentWay is set back to previousWay and the
            // digit then falls through to layout dispatch.
            boolean composing = ime.getComposerHelper().getActiveMode() == 1;
            if (InputWaySwitcher.getInstance(ime).currentWay == 9
                    || composing) {
                if (InputWaySwitcher.getInstance(ime).currentWay != 9
                        || composing) {
                    // 组字状态下直接输入数字
                    ImeUtils.inputDigit(ime, keyCode);
                    ime.speak(ImeUtils.digitForKeyCode(keyCode));
                    return true;
                }
                // 恢复到之前的输入方式
                InputWaySwitcher.getInstance(ime).currentWay = InputWaySwitcher.getInstance(ime).
                        previousWay;
            }
            // Reached for digits in any way other than 9 when not composing, and after the way 9
            // restore.
            dispatchKeyAction(keyCode, action, keyMap);
            return true;
        }
		return true;
    }

}
