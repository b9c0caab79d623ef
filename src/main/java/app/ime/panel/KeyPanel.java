/*
 * A number pad panel. On activation it builds a number-pad page with KeyboardLayoutBuilder and
 * draws it below the candidate area, highlighting the key under the finger. Down and move events
 * go through findKeyAt, which picks the key with the largest overlap with a small probe square,
 * speaks it, and schedules or cancels a long press. Release acts on the selected key by its code
 * and then clears the selection. selectedKey and selectedRect are shared by drawing and touch
 * handling, and clearSelection resets both.
 */
package app.ime.panel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.MotionEvent;

import app.ime.core.KeyDefinition;
import app.ime.core.KeyDrawer;
import app.ime.core.KeyboardLayoutBuilder;
import app.ime.core.KeyboardLayoutConfig;
import feedback.FeedbackManager;
import app.ime.sound.FeedbackHelper;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;

import java.util.LinkedList;

public class KeyPanel extends BaseCandidatePanel {
    public KeyDrawer keyboard;
    public KeyDefinition selectedKey;
    public Rect selectedRect;
    /**
     * Half the side of the hit-test probe square in pixels: 5 gives a 10 by 10 probe.
     */
    public int hitRadius = 5;
    public int repeatLimit = 10;
    public ImeService ime;

    public KeyPanel(ImeService ime) {
        super(ime);
        this.ime = ime;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(this.backgroundColor);
        // Only the band from candidateHeight down to keyboardHeight is filled.
        Rect rect = new Rect(0, KeyboardLayoutConfig.candidateHeight, KeyboardLayoutConfig.keyboardArea, KeyboardLayoutConfig.keyboardHeight);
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
        if (active){
            setPanelAlpha(KeyboardLayoutConfig.keyboardHeight);
            keyboard = KeyboardLayoutBuilder.getInstance(ime).buildNumPadPage();
            refreshKeyboard();
        }else {
            ImeUtils.announceInputWay(ime);
            ime.keyboardView.invalidateView();
        }
    }

    public final boolean handleTouch(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Stays false for codes 1005 and 10082 and when nothing is selected. It becomes true after
        // 66, 67, 62 and the default branch.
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
                // If the long press has already acted on the key, the release is passed to
                // keyboardView instead of running the key a second time.
                if (ime.keyboardView.keyConsumed) {
                    if (selectedKey != null) {
                        ime.keyboardView.handleLongPressRelease(selectedKey.getKeyCode());
                    }
                    clearSelection();
                    return resumeLongPress;
                }

                //判断全键盘动作处理接口是否存在
                if (ime.keyboardView.keyboardAction != null) {
                    if (selectedKey != null) {
                        int keyCode = selectedKey.getKeyCode();
                        // Codes 66 and 67 skip the release feedback pattern but still play the
                        // click sound.
                        if (keyCode != 66 && keyCode != 67) {
                            FeedbackManager.getInstance(ime).play(2);
                        }
                        FeedbackHelper.getInstance(ime).playClickSound();
                        if (keyCode == 66){
                            ime.keyboardView.handleKeyAction(66);
                            resumeLongPress = true;
                        }else if (keyCode == 67){
                            ime.keyboardView.handleKeyAction(67);
                            resumeLongPress = true;
                        } else if (keyCode == 62){
                            ime.keyboardView.handleKeyAction(62);
                            resumeLongPress = true;
                        } else if (keyCode == 1005) {
                            ime.getComposerHelper().closeNumberPanel();
                        } else if (keyCode == 10082){
                            ime.speak(TextUtils.isEmpty(selectedKey.getLabel()) ? selectedKey.getValue() :selectedKey.getLabel());
                            ime.commitWord(selectedKey.getValue());
                        }else {
                            ime.speak(TextUtils.isEmpty(selectedKey.getLabel()) ? selectedKey.getValue() :selectedKey.getLabel());
                            // Codes 7 to 16 go to ImeUtils.inputDigit; any other key is passed to
                            // keyboardAction.dispatchKeyEvent.
                            if (keyCode >= 7 && keyCode <= 16){
                                ImeUtils.inputDigit(ime, keyCode);
                            }else {
                                ime.keyboardView.keyboardAction.dispatchKeyEvent(selectedKey);
                            }
                            resumeLongPress = true;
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
     * Intersects a copy of each key rect with the probe square and keeps the key with the largest
     * overlap. Ties keep the earlier key because the comparison is strict. Example: a touch 1 px
     * left of the border between two keys overlaps them by 6 and 4 px in width, so the left key
     * wins with area 60 against 40.
     */
    public final boolean findKeyAt(int x, int y) {

        LinkedList<Rect> keyRects = this.keyboard.getRects();
        LinkedList<KeyDefinition> keys = this.keyboard.getKeys();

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
                    // indexOf returns the first rect with equal coordinates, which is i unless two
                    // keys share the same bounds.
                    colorRectIndex = keyRects.indexOf(colorRect);
                    r = pr;
                }
            }
        }

        // With no overlap, any pending long press is cancelled, the highlight is removed, and
        // false tells the caller that nothing was hit.
        if (pr == 0 || colorRectIndex == -1){
            ime.keyboardView.clearPendingState();
            selectedKey = null;
            selectedRect = null;
            refreshKeyboard();
            return false;
        }

        KeyDefinition currentKey = keys.get(colorRectIndex);
        // Keys are compared by value, so staying on the same key returns without repeating speech
        // or feedback.
        if (selectedKey != null && selectedKey.getValue().equals(currentKey.getValue())) {
            return true;
        }else {
            FeedbackManager.getInstance(ime).play(1);
            FeedbackHelper.getInstance(ime).onFocus();
            selectedKey = currentKey;
            ime.speak(currentKey.getLabel());
        }

        selectedRect = keyRects.get(colorRectIndex);

        int code = selectedKey.getKeyCode();
        // Only codes 66, 67 and 7 to 16 schedule a long press; any other key cancels a pending
        // one.
        if (code == 67 || code == 66 || (code >= 7 && code <= 16)) {
            ime.keyboardView.scheduleLongPress(selectedKey.getKeyCode(), selectedKey.getValue());
        } else {
            ime.keyboardView.clearPendingState();
        }
        refreshKeyboard();
        return true;
    }

    /**
     * 处理触摸事件
     */
    public boolean onTouch(MotionEvent event) {
        if (handleTouch(event)){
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
