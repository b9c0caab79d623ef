/*
 * Shows a key layout for phrase shortcuts, built by KeyboardLayoutBuilder.buildPinyinPage from the
 * locked flag, and acts on the key under the pointer when it is released. setActive(true) must run
 * first, because it resets locked and builds phraseView; before that, touches find no key.
 * handleMotion passes every event to handleTouch. Moves go to findKeyAt, which updates selectedKey
 * and selectedRect, and a release dispatches on the selected key's code before resetSelection
 * clears both.
 */
package app.ime.panel;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.phrases.CustomPhrasesSettingActivity;
import com.wellelor.input_sogou.bean.CustomPhrasesBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.view.KeyboardView;

import ime.ImeOperations;
import app.ime.core.KeyDefinition;
import app.ime.core.KeyDrawer;
import app.ime.core.KeyboardLayoutBuilder;
import app.ime.core.KeyboardLayoutConfig;
import app.ime.sound.FeedbackHelper;
import feedback.FeedbackManager;

import java.util.LinkedList;

/**
 * 常用语面板
 */
public class CustomPhrasesPanel extends BaseCandidatePanel {

    public ImeService imeService;
    /**
     * Supplies parallel lists of keys and their rectangles, matched by index; it stays null until
     * setActive(true).
     */
    public KeyDrawer phraseView;
    public KeyDefinition selectedKey;
    /**
     * Rectangle of selectedKey, passed to drawKeys along with the layout.
     */
    public Rect selectedRect;
    /**
     * Half the side length of the square hit box around a touch point.
     */
    public int touchSlop = 5;
    /**
     * When true, a letter or digit key leaves the panel open after committing; phraseView is
     * rebuilt from it whenever it changes.
     */
    public boolean locked;

    public CustomPhrasesPanel(ImeService service) {
        super(service);
        imeService = service;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // 填充背景
        paint.setColor(backgroundColor);
        canvas.drawRect(new Rect(0, 0, KeyboardLayoutConfig.keyboardArea, KeyboardLayoutConfig.totalHeight), paint);
        paint.setAntiAlias(true);
        // 绘制按键
        if (phraseView != null) {
            phraseView.drawKeys(imeService, canvas, paint, selectedRect);
        }
    }

    @Override
    public void clearSelection() {
        resetSelection();
    }

    @Override
    public void setActive(boolean active) {
        // Activation always starts unlocked and rebuilds the layout from that state before
        // redrawing and speaking the title.
        if(active){
            // 进入面板时，强制重置锁定状态为 false
            this.locked = false;
            // 初始化视图
            phraseView = KeyboardLayoutBuilder.getInstance(imeService).buildPinyinPage(locked);
            refreshKeyboard();
            imeService.speak(imeService.getString(R.string.custom_phrases_setting_title));
        }else{
            ImeUtils.announceInputWay(imeService);
            imeService.keyboardView.invalidateView();
        }
    }

    /**
     * 触摸/悬停事件统一分发方法。
     */
    public final boolean handleTouch(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_HOVER_ENTER:
                // 按下/进入时清除待处理状态，然后继续查找按键
                imeService.keyboardView.clearPendingState();
            // A press or hover entry clears pending state and falls through to the same key lookup
            // as a move; the return value tells whether a key lies under the point.
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                boolean keyFound = false;
                if (phraseView != null) {
                    keyFound = findKeyAt(x, y);
                }
                return keyFound;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_HOVER_EXIT:
                if (phraseView == null) return false;
                KeyboardView keyboard = imeService.keyboardView;
                // 按键已被消费时不执行默认逻辑
                if (keyboard.keyConsumed) {
                    // If the keyboard view has already consumed the key, the release only ends the
                    // long press for the selected key's code, without dispatching it.
                    if (selectedKey != null) {
                        keyboard.handleLongPressRelease(selectedKey.getKeyCode());
                    }
                    resetSelection();
                    return false;
                }
                if (imeService.editorPanel.isShowing()) {
                    imeService.editorPanel.dismiss();
                }
                // Nothing is dispatched unless a key action handler exists and a key is selected
                // at release.
                if (imeService.keyboardView.keyboardAction != null && selectedKey != null) {
                    int keyCode = selectedKey.getKeyCode();
                    // DEL and ENTER skip the play(2) feedback but still get the click sound.
                    if(keyCode != KeyEvent.KEYCODE_DEL && keyCode != KeyEvent.KEYCODE_ENTER){
                        FeedbackManager.getInstance(imeService).play(2);
                    }
                    FeedbackHelper.getInstance(imeService).playClickSound();
                    // The hint is spoken for every key except DEL, codes 97 through 122 and 2005,
                    // whose branch speaks its own lock message.
                    if (KeyEvent.KEYCODE_DEL != keyCode && (keyCode < 97 || keyCode > 122) && keyCode != 2005) {
                        imeService.speak(selectedKey.getHint());
                    }
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DEL:
                            // 删除
                            imeService.keyboardView.handleKeyAction(KeyEvent.KEYCODE_DEL);
                            break;
                        case KeyEvent.KEYCODE_ENTER:
                            // 回车
                            imeService.keyboardView.handleKeyAction(KeyEvent.KEYCODE_ENTER);
                            break;
                        case 1005:
                            imeService.getComposerHelper().closeEnglishPanel();
                            break;
                        case 2005:
                            // 切换锁定
                            locked = !locked;
                            phraseView = KeyboardLayoutBuilder.getInstance(imeService).buildPinyinPage(locked);
                            imeService.speak(locked ? "已锁定" : "关闭锁定");
                            break;
                        case 2004:
                            // 跳转到常用语设置页面
                            resetSelection();
                            // The keyboard is closed before the settings screen starts.
                            ImeOperations.closeIme(imeService);
                            Intent settingIntent = new Intent(imeService, CustomPhrasesSettingActivity.class);
                            // NEW_TASK is needed because the activity is started from the service
                            // rather than from an activity.
                            settingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            imeService.startActivity(settingIntent);
                            break;
                        default:
                            // Letter and digit keys look up the phrase bound to the key code and
                            // label and commit its first entry; if there is no phrase or it is
                            // empty, the hint is spoken instead.
                            if (ImeUtils.isLetterOrDigitKey(keyCode)) {
                                CustomPhrasesBean bean1 = ImeUtils.findCustomPhrase(imeService, keyCode, selectedKey.getLabel());
                                if (bean1 != null && bean1.content != null && bean1.content.size() != 0){
                                    imeService.speak(bean1.content.get(0));
                                    imeService.commitWord(bean1.content.get(0));
                                }else {
                                    imeService.speak(selectedKey.getHint());
                                }
                                // 未锁定时上屏后退出面板
                                if (!locked) imeService.getComposerHelper().closeEnglishPanel();
                            } else if (keyCode == 10082) {
                                // 上屏按键文字
                                imeService.commitWord(selectedKey.getLabel());
                            } else {
                                // Any other key code goes to the keyboard's action handler.
                                keyboard.keyboardAction.handleKeyCode(selectedKey.getKeyCode());
                            }
                    }
                }
                // 清除选择
                resetSelection();
                // Every release returns false after resetting, including the 2004 branch, which
                // already reset once before leaving the input method.
                return false;
            default:
                return false;
        }
    }

    /**
     * 根据坐标查找按键，并更新选中状态。
     */
    public final boolean findKeyAt(int x, int y) {
        LinkedList<Rect> rects = phraseView.getRects();
        LinkedList<KeyDefinition> keys = phraseView.getKeys();

        // The touch point becomes a 10-by-10 square extending touchSlop in each direction.
        Rect tappedRect = new Rect(x - touchSlop,
                y - touchSlop,
                x + touchSlop,
                y + touchSlop);
        Rect intersection = new Rect();
        int bestOverlap = 0;
        int bestIndex = -1;

        // The key whose rectangle overlaps the square most wins, and a tie keeps the earlier key.
        // At (100,100), a key ending at x 103 overlaps 8 × 10 = 80, while its neighbour starting
        // at 103 overlaps only 2 × 10 = 20.
        for (int i = 0; i < rects.size(); i++) {
            Rect rect = rects.get(i);
            intersection.set(rect);
            if (intersection.intersect(tappedRect)) {
                int overlap = intersection.width() * intersection.height();
                if (overlap > bestOverlap) {
                    bestOverlap = overlap;
                    bestIndex = rects.indexOf(rect);
                }
            }
        }

        // No overlap clears the selection and redraws, so moving off all keys removes the
        // highlight.
        if (bestOverlap == 0 || bestIndex == -1) {
            selectedKey = null;
            selectedRect = null;
            refreshKeyboard();
            return false;
        }

        // A change of selection is detected by label, so moving between two keys with equal labels
        // neither speaks nor updates selectedRect.
        KeyDefinition newKey = keys.get(bestIndex);
        // 仅在选中发生变化时更新状态并播报
        if (selectedKey == null || !selectedKey.getLabel().equals(newKey.getLabel())) {
            // 选中变化时的反馈
            FeedbackManager.getInstance(imeService).play(1);
            FeedbackHelper.getInstance(imeService).onFocus();
            selectedKey = newKey;
            imeService.speak(newKey.getHint());
            selectedRect = rects.get(bestIndex);
            int keyCode = selectedKey.getKeyCode();
            // DEL schedules a long press with the keyboard view; any other key cancels the pending
            // state.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                imeService.keyboardView.scheduleLongPress(keyCode, selectedKey.getLabel());
            } else {
                imeService.keyboardView.clearPendingState();
            }
            refreshKeyboard();
        }
        // Returns true even when the selected key did not change.
        return true;
    }

    public boolean handleMotion(MotionEvent me) {
        handleTouch(me);
        // Every event is reported as handled, whatever handleTouch returns.
        return true;
    }

    /**
     * 重置选中状态并刷新键盘界面。
     */
    public final void resetSelection() {
        // clearSelection delegates here, so both paths drop the highlight, cancel any pending long
        // press and redraw.
        selectedRect = null;
        selectedKey = null;
        imeService.keyboardView.clearPendingState();
        refreshKeyboard();
    }
}
