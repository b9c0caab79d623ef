/*
 * Turns touch events on the keyboard surface into input-method actions: flings, two-finger swipes,
 * single and double taps, long presses, scrolls and releases. The handler is driven by
 * TouchGestureDetector callbacks. It decides for each event whether the point lies in the touch
 * zone (isInTouchZone). Inside the zone it forwards the event as a hover to the keyboard view.
 * Outside the zone it maps the gesture to candidate paging, cursor moves, panel changes or the
 * rotor delegate. State kept across calls (consumed, longPressPending, awaitingRelease,
 * suppressHover, lastScrollEvent, correctRect) links the down, move and release of one gesture, so
 * onDown must see each gesture first.
 */
package app.gesture;

import android.annotation.SuppressLint;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.DeviceUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

import app.ime.core.EditModeController;
import app.ime.core.ImeSettings;
import app.ime.core.KeyboardLayoutConfig;

import ime.CloseImeAction;
import ime.RotorUtils;
import ime.ImeOperations;
import ime.RotorMenuWindow;
import ime.RotorWindow;
import ime.TouchCallback;

import feedback.FeedbackManager;

public class TouchGestureHandler extends TouchGestureDetector.EmptyGestureListener implements GestureOverlayView.OnGesturePerformedListener {

    /**
     * What-code of the delayed scroll-step messages. onFling and onScrollEnd cancel all pending
     * steps by this code, so a step queued during a drag never fires after the gesture ends.
     */
    public static final int SCROLL_MESSAGE = 1003;
    /**
     * The system double-tap window. isDoubleTapGesture accepts only half of it.
     */
    public static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Compared with the raw start-minus-end distance in event pixels, on whichever axis dominates;
     * handleScrollDelta uses the same 120 as a literal.
     */
    public final int swipeThreshold = 120;        // 滑动阈值
    /**
     * Refreshed from the composer in onDown and onFling. onScrollEnd reads its own fresh copy
     * instead.
     */
    public int currentMode = 0;

    public ImeService imeService;
    public TouchCallback gestureDelegate;
    public EditModeController textEditor;

    /**
     * Set when onDoubleTap commits a candidate itself. The next onDown, onDoubleTapEvent or
     * onScrollEnd sees it and skips its normal handling, and the release clears it again.
     */
    public boolean consumed;
    public boolean scrollToMoveCandidate;
    public boolean scrollToMoveCursor;
    public boolean suppressHover;
    /**
     * Baseline copy for scroll-to-move steps, owned by this class. It is recycled in onDown and
     * whenever handleScrollDelta replaces it, and null means no baseline yet.
     */
    public MotionEvent lastScrollEvent;

    /**
     * Cached keyboard rectangle for the current gesture. It is narrowed during scrolling and
     * cleared to null on release.
     */
    public Rect correctRect;
    public boolean tapPending;
    /**
     * True until a move lands inside the zone. notifyEndOfGesture plays its cue only while this is
     * false and then sets it back, so the cue plays once per exit from the zone.
     */
    public boolean longPressPending = true;
    /**
     * Armed only by a two-finger double tap outside candidate mode. It is consumed by the next
     * onScrollEnd and reset by every onDown.
     */
    public boolean awaitingRelease = false;
    /**
     * Cached latin-mode flag from onDown. While set, scrolls and releases are treated as inside
     * the zone.
     */
    public boolean specialMode;

    public GestureTouchHelper keyboardHost;

    /**
     * Squared slop, so isDoubleTapGesture can compare squared distances without a square root.
     */
    public int doubleTapSlopSquare;

    public TouchGestureHandler(ImeService imeService, GestureTouchHelper keyboardView) {
        this.imeService = imeService;
        this.keyboardHost = keyboardView;
        int touchSlop = 0;
        if (imeService != null) {
            ViewConfiguration configuration = ViewConfiguration.get(imeService);
            // The slop is squared here. For example, a slop of 100 px stores 10000. Without a
            // service it stays 0, and the strict less-than test in isDoubleTapGesture can never
            // pass.
            touchSlop = configuration.getScaledDoubleTapSlop() * configuration.getScaledDoubleTapSlop();
        }
        doubleTapSlopSquare = touchSlop;

        // The touch callbacks dereference gestureDelegate directly (onScroll, onLongPress,
        // onScrollEnd), so it must be built before any event arrives.
        initGestureDelegate();
        textEditor = new EditModeController(imeService);
    }

    @SuppressLint("HandlerLeak")
    public Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == SCROLL_MESSAGE) {
                TouchGestureHandler.this.handleScrollDelta(
                        TouchGestureHandler.this.lastScrollEvent,
                        ((MotionEvent) msg.obj));
                ((MotionEvent) msg.obj).recycle();
            }
        }
    };

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY, int pointerCount) {

        // Taken again here because a fling can arrive without a fresh onDown reading.
        currentMode = imeService.getComposerHelper().getActiveMode();

        // Drops queued scroll steps so the drag steps and the fling do not both act on the same
        // motion.
        if (scrollHandler.hasMessages(SCROLL_MESSAGE)) {
            scrollHandler.removeMessages(SCROLL_MESSAGE);
        }

        // 双指滑动
        if (pointerCount == 2) {
            handleDiagonalSwipe(e1, e2, velocityX, velocityY);
            return true;
        }

        // 起止点都在该范围内时按抬起处理
        if (imeService.editorPanel.isActive()) {
            // The zone test matches isInTouchZone. In candidate mode, the full-touch commit
            // setting selects the wider adjusted-non-negative check. Otherwise the map view or
            // gesture mode does. A fling that starts and ends inside the zone is handled as a
            // plain release.
            if (!ImeSettings.getInstance(imeService).fullTouchCandidateCommit) {
                if (ImeUtils.isWithinRange(e1.getY())
                        && ImeUtils.isWithinRange(e2.getY())) {
                    return onScrollEnd(e2);
                }
            } else {
                if (ImeUtils.isAdjustedNonNegative(e1.getY())
                        && ImeUtils.isAdjustedNonNegative(e2.getY())) {
                    return onScrollEnd(e2);
                }
            }
        } else {
            if (ImeSettings.getInstance(imeService).keyboardMapView
                    || imeService.keyboardView.gestureEnabled) {
                if (ImeUtils.isAdjustedNonNegative(e1.getY())
                        && ImeUtils.isAdjustedNonNegative(e2.getY())) {
                    return onScrollEnd(e2);
                }
            } else {
                if (ImeUtils.isWithinRange(e1.getY())
                        && ImeUtils.isWithinRange(e2.getY())) {
                    return onScrollEnd(e2);
                }
            }
        }

        // 起点减终点的分量
        float deltaXAbs = e1.getX() - e2.getX();
        // Both deltas are start minus end. A positive X means the finger moved left, and a
        // positive Y means it moved up.
        float deltaYAbs = e1.getY() - e2.getY();

        // 水平方向滑动
        if (Math.abs(deltaXAbs) >= Math.abs(deltaYAbs)) {
            // 向左滑动
            if (deltaXAbs > swipeThreshold) {
                // For example, start x=400 and end x=250 give 150, which is above 120: a left
                // swipe. Horizontal wins ties, because the branch above uses >=.
                FeedbackManager.getInstance(imeService).play(8);
                if (imeService.isMouseMode()) {
                    imeService.mouseController.onGesture(0);
                    return true;
                }
                // 候选状态，翻页
                if (imeService.editorPanel.isActive()) {
                    imeService.editorPanel.selectNext();
                } else {
                    // In mode 5 the voice panel gets a D-pad key. Otherwise the call is forwarded
                    // with false for left and true for right.
                    if (currentMode == 5) {
                        imeService.getComposerHelper().voicePanel.handleKey(KeyEvent.KEYCODE_DPAD_LEFT, null);
                    }else {
                        ImeUtils.handleVoiceBack(imeService, false);
                    }
                }
            }
            // 向右滑动
            else if (deltaXAbs < -swipeThreshold) {
                FeedbackManager.getInstance(imeService).play(8);
                if (imeService.isMouseMode()) {
                    imeService.mouseController.onGesture(1);
                    return true;
                }
                // 候选状态，翻页
                if (imeService.editorPanel.isActive()) {
                    imeService.editorPanel.selectPrevious();
                } else {
                    if (currentMode == 5) {
                        if (imeService.getComposerHelper().voicePanel != null) {
                            imeService.getComposerHelper().voicePanel.handleKey(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                        }
                    }else {
                        ImeUtils.handleVoiceBack(imeService, true);
                    }
                }
            }
        } else {
            // In any non-zero mode other than 5 and 10, a long vertical swipe in either direction
            // closes all panels. This runs before the mouse-mode and up/down handling.
            if (Math.abs(deltaYAbs) > swipeThreshold
                    && currentMode != 0
                    && currentMode != 5
                    && currentMode != 10) {
                imeService.getComposerHelper().closeAllPanels();
                FeedbackManager.getInstance(imeService).play(9);
                return true;
            }
            // 向上滑动
            if (deltaYAbs > swipeThreshold) {
                if (imeService.isMouseMode()) {
                    imeService.mouseController.onGesture(2);
                    return true;
                }
                // In gesture mode, an upward swipe only turns gesture mode off and does nothing
                // else.
                if (imeService.keyboardView.gestureEnabled) {
                    FeedbackManager.getInstance(imeService).play(9);
                    imeService.keyboardView.setGestureMode(false);
                    return true;
                }
                if (currentMode == 5) {
                    FeedbackManager.getInstance(imeService).play(9);
                    imeService.getComposerHelper().voicePanel.handleKey(KeyEvent.KEYCODE_DPAD_UP, null);
                } else if (currentMode == 10) {
                    FeedbackManager.getInstance(imeService).play(9);
                    imeService.getComposerHelper().closeCapsPanel();
                } else {
                    FeedbackManager.getInstance(imeService).play(9);
                    if (imeService.editorPanel.isActive()) {
                        ImeUtils.clearCandidates(imeService);
                    } else {
                        // The cursor moves only when edit mode is on and the field holds text.
                        // Otherwise the swipe cycles the keyboard, backward for up and forward for
                        // down.
                        if (textEditor.isEditing() && !TextUtils.isEmpty(ImeUtils.getInputText(imeService))) {
                            textEditor.moveBackward(false);
                        } else {
                            imeService.keyboardView.cycleKeyboard(false);
                        }
                    }
                }
            // 向下滑动
            } else if (deltaYAbs < -swipeThreshold) {
                FeedbackManager.getInstance(imeService).play(9);
                if (imeService.isMouseMode()) {
                    imeService.mouseController.onGesture(3);
                    return true;
                }

                if (imeService.keyboardView.gestureEnabled) {
                    imeService.keyboardView.setGestureMode(false);
                    return true;
                }
                // With candidates showing, a downward swipe commits what is being composed instead
                // of moving anything.
                if (imeService.editorPanel.isActive()) {
                    ImeUtils.commitIfComposing(imeService);
                } else {
                    if (currentMode == 5) {
                        imeService.getComposerHelper().voicePanel.handleKey(KeyEvent.KEYCODE_DPAD_DOWN, null);
                    } else if (currentMode == 10) {
                        imeService.getComposerHelper().closeCapsPanel();
                    } else {
                        if (textEditor.isEditing() && !TextUtils.isEmpty(ImeUtils.getInputText(imeService))) {
                            textEditor.moveForward(false);
                        } else {
                            imeService.keyboardView.cycleKeyboard(true);
                        }
                    }
                }
            }
        }
        // Flings below the threshold in both directions still report as handled.
        return true;
    }

    @Override
    public void onGesturePerformed(GestureOverlayView gestureOverlayView, Gesture gesture) {
    }

    /**
     * 候选词翻页
     */
    public final void toggleCandidates(boolean isPrev) {
        if (isPrev) {
            imeService.editorPanel.selectPrevious();
        } else {
            imeService.editorPanel.selectNext();
        }
    }

    /**
     * 双指滑动，按滑动角度分派
     */
    public final void handleDiagonalSwipe(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Each action needs three checks to agree: the dominant axis of the deltas, the dominant
        // velocity axis, and the angle band from SystemHelper.calculateAngle. The bands 52–128,
        // 128–232, 232–308 and the rest do not overlap, so at most one direction acts.
        float deltaX = e1.getX() - e2.getX();
        float deltaY = e1.getY() - e2.getY();
        double angle = SystemHelper.calculateAngle(e1.getX(), e1.getY(), e2.getX(), e2.getY());
        if (Math.abs(deltaX) > Math.abs(deltaY)) {
            if (Math.abs(deltaX) > swipeThreshold && Math.abs(velocityX) > Math.abs(velocityY)) {
                if (deltaX > 0) {
                    // A leftward two-finger swipe commits the first character with candidates
                    // showing. Otherwise it runs rotor action 7. The rightward case mirrors this
                    // with the last character and action 13.
                    if (angle > 232 && angle <= 308) {
                        if (imeService.editorPanel.isActive()) {
                            dispatchGestureCode(3);
                            imeService.editorPanel.commitFirstChar();
                        } else {
                            dispatchGestureCode(8);
                            RotorUtils.executeRotor(imeService, 7);
                        }
                    }
                } else if (angle >= 52 && angle < 128) {
                    if (imeService.editorPanel.isActive()) {
                        dispatchGestureCode(3);
                        imeService.editorPanel.commitLastChar();
                    } else {
                        dispatchGestureCode(8);
                        RotorUtils.executeRotor(imeService, 13);
                    }
                }
            }
            return;
        }
        // Vertical two-finger swipes are ignored while candidates show.
        if (imeService.editorPanel.isActive()) {
            return;
        }
        // Up moves the cursor backward and down moves it forward, passing true rather than the
        // false used by one-finger swipes.
        if (Math.abs(deltaX) < Math.abs(deltaY) && Math.abs(deltaY) > swipeThreshold
                && Math.abs(velocityX) < Math.abs(velocityY)) {
            if (deltaY > 0) {
                if (angle >= 128 && angle <= 232) {
                    dispatchGestureCode(9);
                    textEditor.moveBackward(true);
                }
            } else if (angle < 52 || angle > 308) {
                dispatchGestureCode(9);
                textEditor.moveForward(true);
            }
        }
    }

    /**
     * 判断调整后的坐标是否不为负
     */
    public final boolean isPositionVisible(int x) {
        return (int) ImeUtils.adjustXForService(imeService, x) >= 0;
    }

    public final boolean isDoubleTapGesture(MotionEvent e1, MotionEvent e2) {
        // For example, a 300 ms system timeout leaves a 150 ms window between the two events.
        boolean is_double_tap_timeout = e2.getEventTime() - e1.getEventTime() > doubleTapTimeout / 2;
        if (is_double_tap_timeout) {
            return false;
        } else {
            int deltaX = ((int) e1.getX()) - ((int) e2.getX());
            int deltaY = ((int) e1.getY()) - ((int) e2.getY());
            // For example, a move of (30, 40) px gives 2500, which passes under a 10000 square
            // slop.
            return deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquare;
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e, int pointerCount) {
        // The double-tap check applies only while keyboardHost.hoverListenerSet is set. Otherwise
        // every single tap is handled as a release.
        if (keyboardHost.hoverListenerSet && isDoubleTapGesture(keyboardHost.getHoverEvent(), e)) {
            return onDoubleTap(e);
        } else {
            return onScrollEnd(e);
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, int tapCount) {
        return super.onSingleTapConfirmed(e, tapCount);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Any exception in this method is printed and falls through to the default handling.
        try {
            // 双指双击
            if (e.getPointerCount() == 2) {
                // 选中状态
                if (textEditor.isSelecting() || textEditor.hasValidRange()) {
                    textEditor.cancelSelection();
                    imeService.speak(imeService.getString(R.string.cancel_selected));
                    return true;
                }

                // Outside candidate mode, the tap only arms awaitingRelease, and the switch
                // happens on release. In candidate mode, a two-finger double tap returns false
                // with no action.
                if (!imeService.editorPanel.isActive()) {
                    // This flag makes the next onScrollEnd call ImeOperations.setHalfScreen.
                    awaitingRelease = true;
                    return true;
                }
                return false;
            }

            boolean assitant = imeService.editorPanel.isActive();
            boolean keyboardMapView = ImeSettings.getInstance(imeService).keyboardMapView;
            boolean isCandidateCommit = ImeSettings.getInstance(imeService).fullTouchCandidateCommit;

            // True when the tap lies outside the zone. Gesture mode always uses checkOverflow.
            // Candidate mode uses it when full-touch commit or the map view is on, and otherwise
            // uses isWithinRange. Without candidates, the map view alone picks checkOverflow.
            boolean isOverflow = imeService.keyboardView.gestureEnabled ? !ImeUtils.checkOverflow(imeService, e.getY())
                    : (assitant ? (isCandidateCommit || keyboardMapView) ? !ImeUtils.checkOverflow(imeService, e.getY())
                    : !ImeUtils.isWithinRange(e.getY())
                    : keyboardMapView ? !ImeUtils.checkOverflow(imeService, e.getY()) : !ImeUtils.isWithinRange(e.getY()));

            if (isOverflow) {
                if (imeService.isMouseMode()) {
                    imeService.mouseController.onGesture(4);
                    return true;
                }

                // Outside the zone the cases are tried in order: mouse gesture, candidate commit,
                // stop listening in idle mode 5, swallow when suppressHover is set, then the
                // edit-mode double tap. Only when none of these applies is the IME closed.
                if (imeService.editorPanel.isActive()) {

                    dispatchGestureCode(3);
                    imeService.editorPanel.commitSelection();
                    return true;
                }

                if (currentMode == 5 && imeService.getComposerHelper().voicePanel.isIdle()) {
                    dispatchGestureCode(3);
                    imeService.getComposerHelper().voicePanel.stopListening();
                    return true;
                }

                // suppressHover is set by onScrollEnd in mode 0 and cleared by onDown.
                if (suppressHover) {
                    return true;
                }

                if (textEditor.isEditing() && !TextUtils.isEmpty(ImeUtils.getInputText(imeService))) {
                    dispatchGestureCode(3);
                    textEditor.handleDoubleTap();
                    return true;
                }
                new CloseImeAction().execute(imeService);
                return true;
            } else if (!ImeSettings.getInstance(imeService).fullTouchCandidateCommit) {
                // 候选状态下，判断双击是否落在候选区域内
                boolean isInBombScreenRange = imeService.editorPanel.isActive()
                        && ((e.getY() + KeyboardLayoutConfig.paddingTop) > KeyboardLayoutConfig.paddingBottom
                        && ((e.getY() + KeyboardLayoutConfig.paddingTop < (KeyboardLayoutConfig.paddingBottom + KeyboardLayoutConfig.candidateHeight))));
                // This test uses only the Y coordinate. For example, with paddingTop 20,
                // paddingBottom 100 and candidateHeight 80, it accepts 80 < y < 160.
                if (isInBombScreenRange) {
                    dispatchGestureCode(3);
                    imeService.editorPanel.commitSelection();
                    // Marks the gesture as handled so the follow-up release events skip their own
                    // processing.
                    consumed = true;
                    return true;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return super.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // After a committing double tap, the events of the second tap are ignored. The flag is
        // cleared on its ACTION_UP.
        if (consumed) {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                consumed = false;
            }
            return false;
        }

        if (e.getAction() == MotionEvent.ACTION_UP) {
            // The second tap's release goes through the same path as any other release.
            return onScrollEnd(e);
        } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
            if (imeService.editorPanel.isActive()) {
                // tapPending is set here when the second tap goes down with candidates showing.
                // Returning false leaves that down without further handling.
                tapPending = true;
                return false;
            }
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves in the second tap are routed to onScroll, passing the same event as both start
            // and end.
            onScroll(e, e, 0, 0);
        }
        return super.onDoubleTapEvent(e);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Per-gesture flags are reset first, before the consumed check below can return early.
        awaitingRelease = false;
        longPressPending = true;
        suppressHover = false;
        // A baseline left over from an earlier drag must not be measured against this new gesture.
        if (lastScrollEvent != null) {
            lastScrollEvent.recycle();
            lastScrollEvent = null;
        }

        if (consumed) {
            return true;
        }

        // 获取当前模式
        currentMode = imeService.getComposerHelper().getActiveMode();

        // specialMode is cached once per gesture and later widens isInTouchZone and onScroll.
        specialMode = imeService.getComposerHelper().isLatinMode(currentMode);

        // Outside the zone, the keyboard's touch-correction rectangle is told to ignore touches,
        // and no hover is sent.
        if (!isInTouchZone(e)) {
            keyboardHost.correctRect.setIgnoreTouch(true);
            return true;
        }

        keyboardHost.correctRect.setIgnoreTouch(false);
        dispatchHover(e);
        correctRect = imeService.keyboardView.getCorrectRect();

        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // While the rotor (or its menu) is showing, it owns long presses.
        if (gestureDelegate.isPaused()) {
            return;
        }

        boolean assitant = imeService.editorPanel.isActive();
        boolean keyboardMapView = ImeSettings.getInstance(imeService).keyboardMapView;

        // The zone test depends on the map view setting. With the map view on, the candidate state
        // picks isWithinRange and otherwise checkOverflow is used. With it off, latin mode or
        // gesture mode picks checkOverflow and anything else uses isWithinRange.
        boolean isOver = keyboardMapView ? (assitant ? !ImeUtils.isWithinRange(e.getY()) : !ImeUtils.checkOverflow(imeService, e.getY()))
                : !(imeService.getComposerHelper().isLatinMode(imeService.getComposerHelper().getActiveMode())
                || imeService.keyboardView.gestureEnabled)
                ? !ImeUtils.isWithinRange(e.getY())
                : !ImeUtils.checkOverflow(imeService, e.getY());

        // A long press outside the zone is offered to the rotor delegate unless mode-5 listening
        // is idle.
        if (isOver) {
            // No rotor while the voice panel is listening.
            if (imeService.getComposerHelper().voicePanel != null
                    && imeService.getComposerHelper().voicePanel.isIdle())
                return;
            gestureDelegate.onTouchEnd(e);

            // With hoverListenerSet set, only a hover-enter event reaches the default long-press
            // handling.
            if (keyboardHost.hoverListenerSet && e.getAction() != MotionEvent.ACTION_HOVER_ENTER)
                return;
        }
        super.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        // While the rotor (or its menu) is showing, every move goes to it and nothing else runs.
        if (gestureDelegate.isPaused()) {
            gestureDelegate.onTouchMove(e2);
            return true;
        }
        // In specialMode the event is handled as in-zone even when it is outside, but leaving the
        // zone still plays the end cue.
        boolean isInTouchZone = isInTouchZone(e2);

        if (specialMode || isInTouchZone) {
            if (!isInTouchZone) {
                notifyEndOfGesture();
            } else {
                // A move inside the zone arms the cue that plays when the finger later leaves.
                longPressPending = false;
            }
            // dispatchHover rewrites e2's Y in place. The call to super below and later readers
            // see the adjusted coordinate.
            dispatchHover(e2);

            Rect correctRect = imeService.keyboardView.getCorrectRect();
            // Rect.intersect shrinks the cached rectangle to the overlap when the two rectangles
            // meet. A disjoint rectangle replaces it instead.
            if (this.correctRect == null
                    || !this.correctRect.intersect(correctRect)) {
                this.correctRect = correctRect;
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        } else {

            // 开启滑动移动候选或光标时，延迟处理滑动
            if (scrollToMoveCandidate || scrollToMoveCursor) {
                // The first move outside the zone only records the start event as the baseline.
                // Every later move posts its own delayed step, and handleScrollDelta measures each
                // one from the current baseline.
                // Both are copies: e1 belongs to the detector and e2 to the caller, and neither
                // lives past this call.
                if (lastScrollEvent == null) {
                    // For example, baseline x=300: a later move to x=160 queues a step that runs
                    // 100 ms later and sees a 140 px shift.
                    lastScrollEvent = MotionEvent.obtain(e1);
                } else {
                    Message msg = new Message();
                    msg.what = SCROLL_MESSAGE;
                    msg.obj = MotionEvent.obtain(e2);
                    scrollHandler.sendMessageDelayed(msg, 100);
                }
            }
            // Leaving the zone clears any key selection and the mouse window. In modes other than
            // 0 it also refreshes the panel.
            imeService.keyboardView.resetSelection();
            if (imeService.isMouseMode()) {
                imeService.mouseController.hideWindow();
            }
            if (currentMode != 0) {
                // 取消选中的按键
                imeService.getComposerHelper().updatePanel(currentMode);
            }
            notifyEndOfGesture();
            return true;
        }
    }

    /**
     * 播放对应编号的反馈
     *
     * @param code 反馈编号
     */
    public void dispatchGestureCode(int code) {
        FeedbackManager.getInstance(imeService).play(code);
    }

    /**
     * Performs one scroll-to-move step from the previous baseline to the latest event. Below 120
     * px on both axes it returns false and keeps the old baseline, so movement adds up across
     * steps. Otherwise it acts and moves the baseline to a copy of the latest event.
     */
    public final boolean handleScrollDelta(MotionEvent previous, MotionEvent latest) {
        if (previous == null || latest == null) {
            return true;
        }

        boolean isLeft = false;
        float deltaXAbs = previous.getX() - latest.getX();
        float deltaYAbs = previous.getY() - latest.getY();

        // Horizontal wins ties. For example, dx=-130 and dy=90 give a horizontal step.
        if (Math.abs(deltaXAbs) >= 120 || Math.abs(deltaYAbs) >= 120) {// 水平滑动优先处理
            isLeft = Math.abs(deltaXAbs) >= Math.abs(deltaYAbs);
        } else {
            return false;
        }

        if (isLeft) {
            if (scrollToMoveCandidate && imeService.editorPanel.isActive()) {
                FeedbackManager.getInstance(imeService).play(8);
                // A negative X delta means the finger moved right, which selects the previous
                // candidate, as a right fling does.
                toggleCandidates(deltaXAbs < 0);
            } else if (scrollToMoveCursor && !TextUtils.isEmpty(ImeUtils.getInputText(imeService))) {
                FeedbackManager.getInstance(imeService).play(8);
                // Only reached when candidate paging does not apply and the field has text.
                ImeUtils.handleVoiceBack(imeService, deltaXAbs < 0);
            }
        } else {
            // 处于候选状态下，不响应上下滑动
            if (scrollToMoveCursor && !imeService.editorPanel.isActive() && !TextUtils.isEmpty(ImeUtils.getInputText(imeService))) {
                FeedbackManager.getInstance(imeService).play(9);
                if (deltaYAbs < 0) {
                    textEditor.moveForward(false);
                } else {
                    textEditor.moveBackward(false);
                }
            }
        }

        // The baseline advances even when no action ran. The next step then starts from this
        // point.
        if (lastScrollEvent != null)
            lastScrollEvent.recycle();
        lastScrollEvent = MotionEvent.obtain(latest);

        return true;
    }

    public void initGestureDelegate() {
        // Reads the rotor style preference with "0" as its default.
        String rotorWay = (String) SharedPrefsUtils.getPreferenceValue(this.imeService, "ime_config_file", this.imeService.getString(R.string.pref_rotor_way), "0");
        // A "0" preference, or an F2-series device, uses the plain rotor window. Any other value
        // uses the menu variant.
        if (rotorWay.equals("0") || DeviceUtils.isF2SeriesDevice()) {
            gestureDelegate = new RotorWindow(this.imeService);
        } else {
            gestureDelegate = new RotorMenuWindow(this.imeService);
        }
    }

    public final void dispatchHover(MotionEvent e) {
        // The event is changed in place, because the keyboard view is handed this same object.
        // Only Y is adjusted, and X passes through unchanged.
        e.setLocation(e.getX(), ImeUtils.adjustXForService(imeService, e.getY()));
        imeService.keyboardView.onHoverEvent(e);
    }

    public final void notifyEndOfGesture() {
        // Never plays while candidates show. In that state longPressPending is left unchanged.
        if (!longPressPending && !imeService.editorPanel.isActive()) {
            FeedbackManager.getInstance(imeService).play(15);
            longPressPending = true;
        }
    }

    public boolean isInTouchZone(MotionEvent motionEvent) {
        boolean assitant = imeService.editorPanel.isActive();
        boolean keyboardMapView = ImeSettings.getInstance(imeService).keyboardMapView;
        boolean isCandidateCommit = ImeSettings.getInstance(imeService).fullTouchCandidateCommit;
        // In candidate mode, full-touch commit or gesture mode selects checkOverflow. Without
        // candidates, the map view, gesture mode or specialMode does. Every other case uses
        // isWithinRange.
        return assitant ? ((isCandidateCommit || imeService.keyboardView.gestureEnabled)
                ? ImeUtils.checkOverflow(imeService, motionEvent.getY())
                : ImeUtils.isWithinRange(motionEvent.getY()))
                : (keyboardMapView || imeService.keyboardView.gestureEnabled || specialMode)
                ? ImeUtils.checkOverflow(imeService, motionEvent.getY())
                : ImeUtils.isWithinRange(motionEvent.getY());
    }

    public void loadPreferences() {
        // All three preferences default to false. Scroll-to-move and automatic edit mode stay off
        // until this runs.
        this.scrollToMoveCandidate = (Boolean) ImeSettings.getInstance(imeService).getPreference(imeService.getString(R.string.pref_scroll_to_move_candidate), false);
        this.scrollToMoveCursor = (Boolean) ImeSettings.getInstance(imeService).getPreference(imeService.getString(R.string.pref_scroll_to_move_cursor), false);
        this.textEditor.setEditing((Boolean) ImeSettings.getInstance(imeService).getPreference(imeService.getString(R.string.pref_edit_model_automatic_switchover), false));
    }

    @Override
    public void onShowPress(MotionEvent e) {
        super.onShowPress(e);
    }

    @Override
    public boolean onScrollEnd(MotionEvent e) {
        // A two-finger double tap armed this release: it leaves full-screen hover for half screen.
        if (awaitingRelease) {
            // The two-finger double tap handled in onDoubleTap switches to half screen here.
            ImeOperations.setHalfScreen(imeService);
        }

        awaitingRelease = false;
        longPressPending = false;

        // The release that closes a committing double tap does nothing more than clear the flag.
        if (consumed) {
            consumed = false;
            return true;
        }

        correctRect = null;
        // Ends the gesture. Queued steps are dropped and touch correction is told to ignore
        // touches until the next onDown.
        scrollHandler.removeMessages(SCROLL_MESSAGE);
        keyboardHost.correctRect.setIgnoreTouch(true);

        // While the rotor is paused, the release position goes to it as a final move.
        if (gestureDelegate.isPaused()) {
            gestureDelegate.onTouchMove(e);
            return true;
        }

        int currentMode = this.imeService.getComposerHelper().getActiveMode();
        // In mode 5 with an idle voice panel, the release is always sent as a hover, wherever it
        // lands.
        if (currentMode == 5 && this.imeService.getComposerHelper().voicePanel.isIdle()) {
            dispatchHover(e);
            return true;
        }

        boolean isInTouchZone = specialMode || isInTouchZone(e);

        if (isInTouchZone) {
            if (currentMode == 0 && !imeService.keyboardView.gestureEnabled) {
                // In mode 0 without gesture mode, an in-zone release makes a following outside
                // double tap do nothing.
                suppressHover = true;
            }
            dispatchHover(e);
        }
        return true;
    }
}
