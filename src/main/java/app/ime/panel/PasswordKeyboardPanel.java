/*
 * A QWERTY panel for password entry. Activation builds an unshifted QWERTY page, announces the
 * password keyboard and draws it over the full panel height. Down and move events call findKeyAt,
 * which selects the key with the largest overlap with a probe square, speaks its label through
 * commitSpeechText, and schedules or cancels a long press. Release commits codes 97 to 122 and
 * 10082 as words, sends 66 and 67 to keyboardView, handles shift, menu and gesture keys, or
 * forwards other codes, then clears the selection. The shifted flag lasts until the next
 * activation and decides which page buildQwertyPage returns.
 */
package app.ime.panel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;

import app.ime.core.KeyDefinition;
import app.ime.core.KeyDrawer;
import app.ime.core.KeyboardLayoutBuilder;
import app.ime.core.KeyboardLayoutConfig;
import feedback.FeedbackManager;
import app.ime.sound.FeedbackHelper;
import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;

import java.util.LinkedList;

public class PasswordKeyboardPanel extends BaseCandidatePanel {

    public KeyDrawer keyboard;
    public boolean shifted;
    public KeyDefinition selectedKey;
    public Rect selectedRect;
    /**
     * Half the side of the hit-test probe square in pixels.
     */
    public int hitRadius = 5;
    public ImeService ime;

    public PasswordKeyboardPanel(ImeService ime) {
        super(ime);
        this.ime = ime;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(this.backgroundColor);
        // Unlike the number pad, the fill covers the whole height from 0 to totalHeight.
        Rect rect = new Rect(0, 0, KeyboardLayoutConfig.keyboardArea, KeyboardLayoutConfig.totalHeight);
        canvas.drawRect(rect, paint);
        paint.setAntiAlias(true);
        if (this.keyboard != null) {
            this.keyboard.drawKeys(ime, canvas, paint, this.selectedRect);
        }
    }

    @Override
    public void reset() {
        clearSelection();
    }

    @Override
    public void setActive(boolean active) {
        if (active) {
            // Each activation starts unshifted, whatever state the last session ended in.
            shifted = false;
            keyboard = KeyboardLayoutBuilder.getInstance(ime).buildQwertyPage(shifted);
            refreshKeyboard();
            ime.speak(ime.getString(R.string.password_keyboard));
        } else {
            ImeUtils.announceInputWay(ime);
            ime.keyboardView.invalidateView();
        }
    }

    public final boolean handleTouch(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Never set to true here, so every release path returns false.
        boolean resumeLongPress = false;
        switch (action) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                break;
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_HOVER_ENTER:
                ime.keyboardView.clearPendingState();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_HOVER_EXIT:
                if (keyboard == null) {
                    return false;
                }
                // If the long press has already acted on the key, only the release is passed to
                // keyboardView and no key is run.
                if (ime.keyboardView.keyConsumed) {
                    if (selectedKey != null) {
                        ime.keyboardView.handleLongPressRelease(selectedKey.getKeyCode());
                    }
                    clearSelection();
                    return resumeLongPress;
                }

                //如果编辑框展开则清空编辑框
                if (ime.editorPanel.isExpanded()) {
                    ime.editorPanel.onEmpty();
                }

                if (ime.keyboardView.keyboardAction != null) {
                    if (selectedKey != null) {
                        int keyCode = selectedKey.getKeyCode();
                        if (keyCode != 66 && keyCode != 67) {
                            FeedbackManager.getInstance(ime).play(2);
                        }
                        FeedbackHelper.getInstance(ime).playClickSound();
                        // Every key except 67 speaks its label on release.
                        if (67 != keyCode) {
                            ime.speak(selectedKey.getLabel());
                        }
                        // && binds tighter than ||, so this matches codes 97 through 122 or
                        // exactly 10082. Both commit the key's value as a word.
                        if (keyCode >= 97 && keyCode <= 122 || keyCode == 10082) {
                            ime.commitWord(selectedKey.getValue());
                        } else if (keyCode == 66) {
                            ime.keyboardView.handleKeyAction(66);
                        }else if (keyCode == 67){
                            ime.keyboardView.handleKeyAction(67);
                        }else {
                            switch (keyCode){
                                case 1000:
                                    ime.getComposerHelper().toggleMenuPanel();
                                    break;
                                case 1003:
                                    // Shift flips the flag and rebuilds the page. clearSelection
                                    // below calls refreshKeyboard, which draws the new layout.
                                    shifted = !shifted;
                                    keyboard = KeyboardLayoutBuilder.getInstance(ime).buildQwertyPage(shifted);
                                    break;
                                case 1005:
                                    ime.keyboardView.setGestureMode(false);
                                    break;
                                default:
                                    // Codes 7 to 16 go to ImeUtils.inputDigit; any other code goes
                                    // to keyboardAction.handleKeyCode.
                                    if (keyCode >= 7 && keyCode <= 16){
                                        ImeUtils.inputDigit(ime, keyCode);
                                    }else {
                                        ime.keyboardView.keyboardAction.handleKeyCode(selectedKey.getKeyCode());
                                    }
                                    break;
                            }
                        }
                    }
                }
                clearSelection();
                return resumeLongPress;
            default:
                return false;
        }
        if (keyboard == null) {
            return false;
        }
        return findKeyAt(x, y);
    }

    /**
     * Uses the same overlap rule as the number pad: a square probe twice hitRadius wide, the
     * largest intersection area wins, and ties keep the earlier key.
     */
    public final boolean findKeyAt(int x, int y) {
        LinkedList<Rect> keyRects = keyboard.getRects();
        LinkedList<KeyDefinition> keys = keyboard.getKeys();

        Rect rect = new Rect();
        rect.left = x - hitRadius;
        rect.top = y - hitRadius;
        rect.right = x + hitRadius;
        rect.bottom = y + hitRadius;

        Rect rect1 = new Rect();
        int colorRectIndex = -1;
        int pr = 0;
        int r = 0;
        for (int i = 0; i < keyRects.size(); i++) {
            Rect colorRect = keyRects.get(i);
            rect1.set(colorRect);
            if (rect1.intersect(rect)) {
                pr = rect1.width() * rect1.height();
                if (pr > r) {
                    colorRectIndex = keyRects.indexOf(colorRect);
                    r = pr;
                }
            }
        }

        if (pr == 0 || colorRectIndex == -1) {
            selectedKey = null;
            selectedRect = null;
            ime.keyboardView.clearPendingState();
            refreshKeyboard();
            return false;
        }

        KeyDefinition currentKey = keys.get(colorRectIndex);
        // The selection changes only when the key value differs. On the same key it returns true
        // with no speech, no new long press and no redraw.
        if (selectedKey == null || !selectedKey.getValue().equals(currentKey.getValue())) {
            FeedbackManager.getInstance(ime).play(1);
            FeedbackHelper.getInstance(ime).onFocus();
            selectedKey = currentKey;
            ime.commitSpeechText(currentKey.getLabel());
            selectedRect = keyRects.get(colorRectIndex);

            int code = selectedKey.getKeyCode();
            // Long press applies to 67 and to any code ImeUtils.isLetterOrDigitKey accepts; other
            // keys cancel a pending one.
            if (code == 67 || ImeUtils.isLetterOrDigitKey(code))
                ime.keyboardView.scheduleLongPress(code, selectedKey.getValue());
            else ime.keyboardView.clearPendingState();
            refreshKeyboard();
        }
        return true;
    }

    /**
     * 处理触摸事件
     */
    public boolean onTouch(MotionEvent event) {
        if (handleTouch(event)) {
            return true;
        }
        return true;
    }

    /**
     * Also cancels a pending long press, so it cannot fire after the key has been released.
     */
    public final void clearSelection() {
        selectedRect = null;
        selectedKey = null;
        ime.keyboardView.clearPendingState();
        refreshKeyboard();
    }

}
