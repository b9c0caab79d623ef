/*
 * Base key handling for a keypad input method. onKeyDown arms a delayed MSG_LONG_PRESS. If it
 * fires, onLongPressDetected calls onKeyLongPress. onKeyUp cancels the message and either absorbs
 * the press through the handled, consumedFlag and longPressed flags or passes it to
 * onUnhandledKey. Subclasses override onKeyLongPress and onUnhandledKey. dispatchKeyAction turns a
 * digit key into a KeyDefinition for a KeyInputHandler, and switchInputMethod cycles to the next
 * input way. lastKeyTime and comboPending are static, so every instance shares them.
 */
package app.keyhandler;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import app.ime.core.ImeSettings;
import app.ime.core.KeyDefinition;
import app.ime.core.KeyDrawer;
import app.ime.core.KeyboardLayoutConfig;
import app.ime.input.InputWaySwitcher;
import app.ime.input.KeyInputHandler;

import ime.RotorUtils;

public abstract class KeyHandler {

    public static final int MSG_LONG_PRESS = 1001;

    /**
     * If getTapTimeout() gave 100 ms and getLongPressTimeout() gave 400 ms, this would be 800 ms,
     * and onKeyDown would schedule MSG_LONG_PRESS 900 ms after the down.
     */
    public static final int LONG_PRESS_TIMEOUT = 2 * ViewConfiguration.getLongPressTimeout();

    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();

    public static final byte STATE_IDLE = 0;

    public byte modifierState;

    public byte modifierStateAlt;
    public volatile boolean handled;
    public boolean ignoreNextUp;
    public ImeService ime;
    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * KeyHandler; it acts only on MSG_LONG_PRESS.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LONG_PRESS:
                    handleLongPress(KeyHandler.this);
                    break;
            }
        }
    };
    public boolean consumedFlag;
    public volatile boolean longPressed;
    public long downTime;

    public static long lastKeyTime;
    /**
     * Copy of the down that armed the timer; onLongPressDetected reads its key code, and onKeyDown
     * always sets it before MSG_LONG_PRESS is sent.
     */
    public KeyEvent pendingKeyEvent;
    public static boolean comboPending = false;
    public static void handleLongPress(KeyHandler keyHandler) {
        keyHandler.onLongPressDetected();
    }

    public KeyHandler(ImeService ime) {
        this.ime = ime;
        this.modifierState = STATE_IDLE;
        this.modifierStateAlt = STATE_IDLE;
    }

    /**
     * Linear scan that returns the first entry with a matching key code; null entries are skipped,
     * and a null list or no match gives null.
     */
    public KeyDefinition findKeyInList(int keyCode, LinkedList<KeyDefinition> keyList) {
        if (keyList == null) return null;
        Iterator<KeyDefinition> iterator = keyList.iterator();
        while (iterator.hasNext()) {
            KeyDefinition keyDefinition = iterator.next();
            if (keyDefinition != null && keyDefinition.getKeyCode() == keyCode)
                return keyDefinition;
        }
        return null;
    }

    public KeyDefinition findKeyInMap(int keyCode, KeyDrawer keyMap) {
        if (keyMap == null)
            return null;
        return findKeyInList(keyCode, keyMap.keys);
    }

    /**
     * handled is set before onKeyLongPress so the coming up is swallowed. A modifier key also
     * clears lastKeyTime, sets ignoreNextUp and leaves longPressed false, so the next down runs
     * normally. Any other key sets longPressed, which makes onKeyDown return early until an up
     * clears it.
     */
    public final void onLongPressDetected() {
        handled = true;
        onKeyLongPress(pendingKeyEvent.getKeyCode(), pendingKeyEvent);
        if (isModifierKey(pendingKeyEvent.getKeyCode())) {
            lastKeyTime = 0;
            ignoreNextUp = true;
            longPressed = false;
        }else {
            longPressed = true;
        }
    }

    public void cancelAction(KeyInputHandler keyAction) {
        keyAction.handleEnterKey();
    }

    /**
     * Translation runs first, so a negative code returns false even for keys 0 and 1. True means a
     * definition was found in keyMap or built here; false means neither supplied one.
     */
    public boolean dispatchKeyAction(int keyCode, KeyInputHandler keyAction, KeyDrawer keyMap) {

        int inputWay = InputWaySwitcher.getInstance(ime).currentWay;
        int code = KeyMapper.getInstance(ime).translateKey(inputWay, keyCode);
        if (code < 0) {
            return false;
        }
        KeyDefinition keyDefinition = this.findKeyInMap(code, keyMap);
        // Keys 0 and 1 act through a new definition, so the layout's own keys keep their type,
        // code and label.
        if (ime.editorPanel.isExpanded() || ime.getComposerHelper().getActiveMode() != 0 || RotorUtils.isRotorReady(ime)) {
            if (ime.editorPanel.isExpanded() && inputWay == 1 && keyCode == 8) {
                keyDefinition = new KeyDefinition();
                keyDefinition.setType(0);
                keyDefinition.setKeyCode(39);
                keyDefinition.setLabel("分词");
            } else if (ime.editorPanel.isExpanded() && keyCode == 7) {
                keyDefinition = new KeyDefinition();
                keyDefinition.setType(0);
                keyDefinition.setKeyCode(KeyEvent.KEYCODE_SPACE);
                keyDefinition.setLabel(ime.getString(R.string.blank));
            }
        } else {
            // In the idle state, ways 1, 10 and 11 turn key 1 into code 1000 with the symbol_text
            // label, and key 0 into a space.
            if (inputWay == 1 || inputWay == 10 || inputWay == 11) {
                if (keyCode == 8) {
                    keyDefinition = new KeyDefinition();
                    keyDefinition.setType(0);
                    keyDefinition.setKeyCode(1000);
                    keyDefinition.setLabel(ime.getString(R.string.symbol_text));
                } else if (keyCode == 7){
                    keyDefinition = new KeyDefinition();
                    keyDefinition.setType(0);
                    keyDefinition.setKeyCode(KeyEvent.KEYCODE_SPACE);
                    keyDefinition.setLabel(ime.getString(R.string.blank));
                }
            }
        }
        if (keyDefinition != null) {
            if (ime.editorPanel.isExpanded() || ime.getComposerHelper().getActiveMode() != 0 || RotorUtils.isRotorReady(ime)) {
                if (keyDefinition.getKeyCode() == KeyEvent.KEYCODE_SPACE) {
                    keyAction.handleKeyCode(keyDefinition.getKeyCode());
                } else {
                    keyAction.dispatchKeyEvent(keyDefinition);
                }
            } else {
                // Key 1 sends code 1000 and speaks the label in ways 1, 10 and 11, and dispatches
                // the definition in ways 8, 5 and 6. In any other way it sends nothing yet still
                // returns true.
                if (keyCode == 8) {
                    if (inputWay == 1 || inputWay == 10 || inputWay == 11) {
                        keyAction.handleKeyCode(1000);
                        ime.speak(keyDefinition.getLabel());
                    } else if (inputWay == 8 || inputWay == 5 || inputWay == 6) {
                        keyAction.dispatchKeyEvent(keyDefinition);
                    }

                } else if (keyDefinition.getKeyCode() == KeyEvent.KEYCODE_SPACE) {
                    keyAction.handleKeyCode(keyDefinition.getKeyCode());
                } else if (keyCode == KeyEvent.KEYCODE_9 && inputWay == 8) {
                    keyAction.handleKeyCode(1000);
                    ime.speak(keyDefinition.getHint());
                } else {
                    keyAction.dispatchKeyEvent(keyDefinition);
                }
            }
            return true;
        }
        return false;
    }

    public boolean isModifierKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT
                || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT
                || keyCode == KeyEvent.KEYCODE_ALT_LEFT
                || keyCode == KeyEvent.KEYCODE_ALT_RIGHT
                || keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_POUND
                || keyCode == KeyEvent.KEYCODE_STAR)
            return true;
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // No pending message means a fresh press, so the event is copied and the timer armed. A
        // pending message with the same key code is a repeat and returns at once with the timer
        // still running. A different key cancels the timer, so pressing a second key during a hold
        // prevents the long press.
        if (!handler.hasMessages(MSG_LONG_PRESS)) {
            pendingKeyEvent = null;
            pendingKeyEvent = new KeyEvent(event);
            // Schedules long-press detection after the tap timeout
            // plus twice the system long-press timeout.
            handler.sendEmptyMessageDelayed(MSG_LONG_PRESS,
                    TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
        } else {
            if (keyCode == pendingKeyEvent.getKeyCode())
                return true;
            else {
                handler.removeMessages(MSG_LONG_PRESS);
            }
        }

        comboPending = false;
        if (longPressed) {
            lastKeyTime = 0;
            return true;
        }

        // Example: a first down at time T sets lastKeyTime to T; another down before an up leaves
        // it at T and stores its own time in downTime.
        if (lastKeyTime == 0) {
            longPressed = false;
            lastKeyTime = System.currentTimeMillis();
        } else {
            downTime = System.currentTimeMillis();
        }
        return true;
    }

    /**
     * handled, consumedFlag and longPressed are checked in this order. Each clears itself, so it
     * absorbs exactly one up. The up that ends a long press (handled) also ends longPressed, so the
     * next key is not absorbed. When handled returns early, lastKeyTime is left as it was.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        handler.removeMessages(MSG_LONG_PRESS);
        if (handled) {
            handled = false;
            longPressed = false;
            return true;
        }

        lastKeyTime = 0;
        if (isModifierKey(keyCode)) {
            ignoreNextUp = false;
        }
        if (consumedFlag) {
            consumedFlag = false;
            return true;
        }

        if (longPressed) {
            longPressed = false;
            return true;
        }
        return onUnhandledKey(keyCode, event);
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent keyEvent) {
        return true;
    }

    /**
     * consumedFlag, ignoreNextUp and any queued MSG_LONG_PRESS are left untouched; lastKeyTime and
     * comboPending are cleared for every instance, since they are static.
     */
    public final void resetState() {
        longPressed = false;
        lastKeyTime = 0;
        comboPending = false;
        handled = false;
    }

    public boolean onUnhandledKey(int keyCode, KeyEvent keyEvent) {
        return false;
    }

    public void switchInputMethod() {
        ArrayList<Integer> ways = ImeUtils.getEnabledInputWays(ime);
        int currentInputWay = ImeSettings.getInstance(ime).getCurrentInputWay();
        int nextWayIndex = 0;
        // 12-key layouts drop ways 3, 2 and 7 and put 11 right after 10. When 10 is not enabled
        // they put 10 and 11 at the front, and they always end with 9. Example: enabled [1, 3, 10]
        // gives [1, 10, 11, 9]; enabled [1, 2] gives [10, 11, 1, 9].
        if (KeyboardLayoutConfig.is12Key) {
            ArrayList<Integer> buffer = new ArrayList<>();
            boolean hasT9Way = false;
            for (int i = 0; i < ways.size(); i++) {
                int way = ways.get(i);
                if (way != 3 && way != 2 && way != 7) {
                    buffer.add(way);
                }
                if (way == 10) {
                    buffer.add(11);
                    hasT9Way = true;
                }
            }
            ways.clear();
            if (!hasT9Way) {
                ways.add(0, 10);
                ways.add(11);
            }
            ways.addAll(buffer);
            ways.add(9);
        } else {
            // Other layouts keep only ways 3, 2 and 7 in enabled order and return without
            // switching when none of them is enabled.
            ArrayList<Integer> buffer = new ArrayList<>();
            for (int i = 0; i < ways.size(); i++) {
                int way = ways.get(i);
                if (way == 3 || way == 2 || way == 7) {
                    buffer.add(way);
                }
            }
            ways.clear();
            ways.addAll(buffer);
            if (ways.isEmpty()) {
                return;
            }
        }
        // An unknown current way counts as the first entry
        int currentIndex = 0;
        for (int i = 0; i < ways.size(); i++) {
            if (currentInputWay == ways.get(i)) {
                currentIndex = i;
                break;
            }
        }
        // Example: in [1, 10, 11, 9] with current way 9 at index 3, index 4 wraps to 0 and way 1
        // is chosen. An unlisted current way moves to index 1, or to 0 in a one-entry list.
        nextWayIndex = currentIndex + 1;
        if (nextWayIndex >= ways.size()) {
            nextWayIndex = 0;
        }
        ime.keyboardView.resetSelection();
        InputWaySwitcher.getInstance(ime).isLowerCase = true;
        // currentWay is read before switchWay, so panels close only when leaving a way other than
        // 9 while composer mode is 1.
        if (InputWaySwitcher.getInstance(ime).currentWay != 9 && ime.getComposerHelper().getActiveMode() == 1) {
            ime.getComposerHelper().closeAllPanels();
        }
        InputWaySwitcher.getInstance(ime).switchWay(ways.get(nextWayIndex));
    }
}
