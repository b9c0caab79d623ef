/*
 * Recognizes tap, double tap, long press, show press, scroll, fling and two-finger double tap from
 * touch events, reporting them to an OnGestureListener and, when one is set, an
 * OnDoubleTapListener. onTouchEvent keeps per-gesture state from the down event (a copy of it, the
 * tap-region flags and the scroll anchor). At up it uses that state to choose between a double-tap
 * event, a long-press end, a single tap, a fling or a scroll end. Timed show-press, long-press and
 * tap-timeout messages go through GestureHandler and are removed once movement or a new gesture
 * makes them obsolete. The long-press delay is read from the input method settings on every down.
 */
package app.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

import com.wellelor.input_sogou.service.ImeService;

import app.ime.core.ImeSettings;

/**
 * <p/>
 * Detects various gestures and events using the supplied {@link android.view.MotionEvent}s.
 * The {@link OnGestureListener} callback will notify users when a particular motion event has
 * occurred. This class should only be used with {@link android.view.MotionEvent}s reported via touch.
 * <p/>
 * To use this class:
 * <ul>
 * <li>Create an instance of the {@code TouchGestureDetector} for your {@link android.view.View}
 * <li>In the {@link android.view.View#onTouchEvent(android.view.MotionEvent)} method ensure you call
 * {@link #onTouchEvent(android.view.MotionEvent)}. The methods defined in your callback will be executed when the events
 * occur.
 * </ul>
 */
public class TouchGestureDetector {
    public static final int MSG_SHOW_PRESS = 1;
    public static final int MSG_LONG_PRESS = 2;
    public static final int MSG_TAP_TIMEOUT = 3;

    /**
     * Limit in ms, from down to up, for a release to count as a fling.
     */
    public static final long FLING_TIME_LIMIT = 200;

    public static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    public static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Squared radius of 20 px; when a move clears alwaysInBiggerTapRegion, the next down cannot
     * form a double tap with this tap.
     */
    public int biggerTapSlopSquare = 400;

    public final Handler handler;
    public final OnGestureListener listener;
    public OnDoubleTapListener doubleTapListener;
    public boolean inLongPress;
    public boolean inDoubleTap;
    public boolean alwaysInTapRegion;
    /**
     * 允许误差范围的大小，当误差超过这个值则会被认为是发生手势动作
     */
    public int touchSlopSquare;
    /**
     * 两次按下之间允许的最大距离的平方，超过则不认为是双击
     */
    public int doubleTapSlopSquare;
    public boolean alwaysInBiggerTapRegion;

    public MotionEvent currentDownEvent;
    public MotionEvent previousUpEvent;
    public boolean stillDown;

    public VelocityTracker velocityTracker;
    public boolean longpressEnabled;

    public Context context;
    public boolean scrolled;
    public int pointerCount;

    /**
     * Set by a two-finger double tap at pointer down, so that the matching pointer up is consumed
     * and the flag cleared.
     */
    public boolean doubleTapDetected = false;
    /**
     * Despite its name, this is the wall-clock time of the latest pointer down. 0 means there is
     * no candidate, and a move past the slop resets it to 0.
     */
    public long lastUpTime = 0;
    /**
     * Wall-clock time of the latest pointer up; a later pointer down within DOUBLE_TAP_TIMEOUT of
     * it counts as a two-finger double tap.
     */
    public long lastPointerUpTime = 0;
    public float scrollLastX;
    public float scrollLastY;
    public int maximumFlingVelocity;
    public int minimumFlingVelocity;
    public boolean ignoreUp;
    // 为true时，两指中一指抬起后以剩余手指的位置继续计算滑动
    public boolean ignoreMultiTouch;

    /**
     * The cast to Handler selects the Handler constructor, which runs init with a flag taken from
     * the target SDK. The second init here replaces that flag with ignoreMultiTouch.
     */
    public TouchGestureDetector(Context context, OnGestureListener listener, boolean ignoreMultiTouch) {
        this(context, listener, (Handler) null);
        this.init(context, ignoreMultiTouch);
    }

    public TouchGestureDetector(Context context, OnGestureListener listener, Handler handler) {
        this(context, listener, handler,
                (context != null) && (context.getApplicationInfo().targetSdkVersion >= 8));
    }

    public TouchGestureDetector(Context context, OnGestureListener listener, Handler handler, boolean support) {
        this.context = context;
        if (handler != null)
            this.handler = new GestureHandler(handler);
        else {
            this.handler = new GestureHandler();
        }
        this.listener = listener;
        // A listener that also handles double taps is registered for them automatically, as an
        // EmptyGestureListener is.
        if ((listener instanceof OnDoubleTapListener)) {
            setOnDoubleTapListener((OnDoubleTapListener) listener);
        }
        this.init(context, support);
    }

    /**
     * Ends the current gesture by dropping pending messages and clearing the double-tap and down
     * state. velocityTracker must be non-null, because it is recycled directly.
     */
    public final void cancel() {
        this.handler.removeMessages(MSG_SHOW_PRESS);
        this.handler.removeMessages(MSG_LONG_PRESS);
        this.handler.removeMessages(MSG_TAP_TIMEOUT);
        this.velocityTracker.recycle();
        this.velocityTracker = null;
        this.inDoubleTap = false;
        this.stillDown = false;
        if (this.inLongPress) {
            this.inLongPress = false;
        }
    }

    /**
     * inLongPress makes the coming up end without a callback and stops moves inside the slop.
     */
    public final void dispatchLongPress() {
        this.handler.removeMessages(MSG_TAP_TIMEOUT);
        this.inLongPress = true;
        this.listener.onLongPress(this.currentDownEvent);
    }

    public int getPointerCount() {
        return pointerCount;
    }

    /**
     * With a null context both slops are 0, so any whole-pixel move leaves the tap region and no
     * down can pass the double-tap distance test.
     */
    public final void init(Context context, boolean support) {
        if (this.listener == null) {
            throw new NullPointerException("OnGestureListener must not be null");
        }
        this.longpressEnabled = true;
        int touchSlop, doubleTapSlop;
        if (context == null) {
            doubleTapSlop = touchSlop = 0;
        } else {
            ViewConfiguration configuration = ViewConfiguration.get(context);
            touchSlop = configuration.getScaledTouchSlop(); // 获取手指移动的过程中，系统判断其是否发生滑动的临界值
            doubleTapSlop = configuration.getScaledDoubleTapSlop(); // 获取判断边界，超过这个边界则不再认为两次按下是一次双击
            this.minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity(); // 手指滑动时，系统认为发生抛投手势的最小速度
            this.maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }
        this.touchSlopSquare = touchSlop * touchSlop;
        this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        this.ignoreMultiTouch = support;
    }

    /**
     * Coordinates are truncated to int before subtracting. With a double-tap slop of 100 (square
     * 10000), downs at (10, 10) and (70, 80) give 3600 + 4900 = 8500, which is under 10000. That
     * counts as a double tap if the first tap stayed in the bigger region and the second down came
     * within DOUBLE_TAP_TIMEOUT of the first up.
     */
    public final boolean isConsideredDoubleTap(MotionEvent firstDown, MotionEvent firstUp, MotionEvent secondDown) {
        if (!this.alwaysInBiggerTapRegion)
            return false;
        if (secondDown.getEventTime() - firstUp.getEventTime() > DOUBLE_TAP_TIMEOUT) {
            return false;
        }
        int deltaX = (int) firstDown.getX() - (int) secondDown.getX();
        int deltaY = (int) firstDown.getY() - (int) secondDown.getY();
        return deltaX * deltaX + deltaY * deltaY < this.doubleTapSlopSquare;
    }

    /**
     * The bound is inclusive: a 300 ms gap passes with a 300 ms timeout. Both times must come from
     * the same clock.
     */
    public final boolean isWithinDoubleTapTimeout(long firstUp, long secondDown) {
        long duration = secondDown - firstUp;
        return duration <= DOUBLE_TAP_TIMEOUT;
    }

    public boolean isLongpressEnabled() {
        return this.longpressEnabled;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        boolean handled = false;
        float y = ev.getY();
        float x = ev.getX();
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(ev);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                pointerCount = ev.getPointerCount();
                scrolled = false;
                ignoreUp = false;
                boolean hadTapMessage = false;
                if (doubleTapListener != null) {
                    // A pending tap timeout means the previous down was less than
                    // DOUBLE_TAP_TIMEOUT ago and no move cancelled it. Removing it keeps that
                    // earlier tap from being confirmed as a single tap.
                    hadTapMessage = this.handler.hasMessages(MSG_TAP_TIMEOUT);
                    if (hadTapMessage)
                        this.handler.removeMessages(MSG_TAP_TIMEOUT);
                    // This test runs before currentDownEvent and alwaysInBiggerTapRegion are
                    // replaced, so both still describe the first tap. onDoubleTap receives the
                    // first down and onDoubleTapEvent receives this one.
                    if ((currentDownEvent != null) && (previousUpEvent != null) && (hadTapMessage) && (isConsideredDoubleTap(currentDownEvent, previousUpEvent, ev))) {
                        this.inDoubleTap = true;
                        handled |= this.doubleTapListener.onDoubleTap(currentDownEvent);
                        handled |= this.doubleTapListener.onDoubleTapEvent(ev);
                    } else {
                        this.inDoubleTap = false;
                        // Otherwise this down may be a first tap: unless another down removes this
                        // message, the handler confirms it as a single tap.
                        this.handler.sendEmptyMessageDelayed(MSG_TAP_TIMEOUT, DOUBLE_TAP_TIMEOUT);
                    }
                }

                this.scrollLastX = x;
                this.scrollLastY = y;
                if (this.currentDownEvent != null) {
                    this.currentDownEvent.recycle();
                }
                this.currentDownEvent = MotionEvent.obtain(ev);

                this.alwaysInTapRegion = true;
                this.alwaysInBiggerTapRegion = true;
                this.stillDown = true;
                this.inLongPress = false;
                if (this.longpressEnabled) {
                    this.handler.removeMessages(MSG_LONG_PRESS);
                    // No long press is queued for the second down of a double tap.
                    if (!this.inDoubleTap) {
                        // The setting is read on every down. A value of -1 keeps the platform
                        // delay TAP_TIMEOUT + LONG_PRESS_TIMEOUT, and any other number is the
                        // delay in ms from the down time, so "800" fires 800 ms after down. A
                        // non-numeric value makes parseInt throw NumberFormatException out of
                        // onTouchEvent.
                        String longPressDullS = ImeSettings.getInstance(ImeService.getInstance()).getLongPressRotor();
                        int longPressDullI = Integer.parseInt(longPressDullS);
                        this.handler.sendEmptyMessageAtTime(
                                MSG_LONG_PRESS, currentDownEvent.getDownTime() + (longPressDullI == -1 ? TAP_TIMEOUT + LONG_PRESS_TIMEOUT : longPressDullI));
                    }
                }
                this.handler.sendEmptyMessageAtTime(MSG_SHOW_PRESS, currentDownEvent.getDownTime() + TAP_TIMEOUT);
                handled |= this.listener.onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = (int) (x - this.currentDownEvent.getX());
                int deltaY = (int) (y - this.currentDownEvent.getY());
                int distance = deltaX * deltaX + deltaY * deltaY;
                // Leaving the slop also sets lastUpTime to 0, so this gesture cannot become a
                // two-finger double tap at the next pointer down.
                if (distance > this.touchSlopSquare) {
                    // 移出点击范围：不再视为点击，取消按压、长按与点击超时的判定
                    this.alwaysInTapRegion = false;
                    this.handler.removeMessages(MSG_TAP_TIMEOUT);
                    this.handler.removeMessages(MSG_SHOW_PRESS);
                    this.handler.removeMessages(MSG_LONG_PRESS);
                    this.lastUpTime = 0;
                } else {
                    // Inside the slop, an active long press or a second pointer ends handling of
                    // this move.
                    if (this.inLongPress||ev.getPointerCount()>1) break;
                }

                float scrollX = this.scrollLastX - x;
                float scrollY = this.scrollLastY - y;
                // During a double tap, moves go to onDoubleTapEvent and never scroll.
                if (this.inDoubleTap) {
                    handled |= this.doubleTapListener.onDoubleTapEvent(ev);
                } else if (this.alwaysInTapRegion) {
                    if (distance > this.touchSlopSquare) {
                        this.scrolled = true;
                        handled = this.listener.onScroll(this.currentDownEvent, ev, scrollX,
                                scrollY);
                        this.scrollLastX = x;
                        this.scrollLastY = y;
                        this.alwaysInTapRegion = false;
                        handler.removeMessages(MSG_TAP_TIMEOUT);
                        handler.removeMessages(MSG_SHOW_PRESS);
                        handler.removeMessages(MSG_LONG_PRESS);
                    }
                    if (distance > this.biggerTapSlopSquare) {
                        this.alwaysInBiggerTapRegion = false;
                    }
                } else if ((Math.abs(scrollX) >= 1.0F) || (Math.abs(scrollY) >= 1.0F)) {
                    // Outside the tap region, each move of at least 1 px since the last report
                    // scrolls. Distances are anchor minus current, so an anchor x of 100 and x of
                    // 97 give a distanceX of 3.
                    if (this.currentDownEvent != null && listener != null) {
                        this.scrolled = true;
                        handled = this.listener.onScroll(this.currentDownEvent, ev, scrollX,
                                scrollY);
                        this.scrollLastX = x;
                        this.scrollLastY = y;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                stillDown = false;
                MotionEvent currentUpEvent = MotionEvent.obtain(ev);
                // Order of precedence at up: double tap first, then long press, then tap, then
                // fling or scroll end.
                if (this.inDoubleTap) {
                    handled |= this.doubleTapListener.onDoubleTapEvent(ev);
                } else if (this.inLongPress) {
                    handler.removeMessages(MSG_TAP_TIMEOUT);
                    // 长按结束
                    this.inLongPress = false;
                } else if (this.alwaysInTapRegion) {
                    // pointerCount is the count recorded at down or at the latest pointer up.
                    handled = this.listener.onSingleTapUp(ev, pointerCount);
                } else {
                    VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, this.maximumFlingVelocity);
                    float velocityY = velocityTracker.getYVelocity();
                    float velocityX = velocityTracker.getXVelocity();
                    // Duration is measured from the gesture's down time. A fling needs a speed in
                    // pixels per second above the minimum on either axis and a duration under 200
                    // ms.
                    long downEventTime = ev.getEventTime() - currentDownEvent.getDownTime();
                    if (((Math.abs(velocityY) > this.minimumFlingVelocity)
                            || (Math.abs(velocityX) > this.minimumFlingVelocity))
                            && downEventTime < FLING_TIME_LIMIT) {
                        handled = this.listener.onFling(this.currentDownEvent, ev, velocityX, velocityY, pointerCount);
                    } else if (scrolled) {
                        handled = this.listener.onScrollEnd(ev);
                    }
                }

                // The up copy becomes previousUpEvent for the next down's double-tap test.
                if (this.previousUpEvent != null) {
                    this.previousUpEvent.recycle();
                }
                this.previousUpEvent = currentUpEvent;
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                // MSG_TAP_TIMEOUT is not removed, so it can still confirm a single tap once the
                // finger is up.
                this.inDoubleTap = false;
                this.handler.removeMessages(MSG_SHOW_PRESS);
                this.handler.removeMessages(MSG_LONG_PRESS);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger ends any single-finger gesture: pending messages are dropped and
                // the velocity tracker is released, so a new one is obtained on the next event.
                cancel();
                // Times here use wall-clock milliseconds, not event times. If a finger lifted at t
                // and one goes down again at t + 200 with a 300 ms timeout, this is a double tap,
                // and onDoubleTap's result is returned at once without recording lastUpTime.
                if (lastUpTime != 0 && lastPointerUpTime != 0 && isWithinDoubleTapTimeout(lastPointerUpTime, System.currentTimeMillis())) {
                    // 上一次手指抬起后在双击时间内又有手指放下，置标志为双击
                    doubleTapDetected = true;
                    if (this.doubleTapListener != null) {
                        return this.doubleTapListener.onDoubleTap(ev);
                    }
                }
                // 当一点放下时，记录当前时间，为双击判定做准备
                lastUpTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // At pointer up the count still includes the lifting finger, so two fingers give
                // 2.
                pointerCount = ev.getPointerCount();
                // The up that finishes a two-finger double tap is consumed by returning true.
                if (doubleTapDetected) {
                    doubleTapDetected = false;
                    lastPointerUpTime = System.currentTimeMillis();
                    return true;
                } else {
                    // 记录手指抬起的时间，供下一次手指放下时检测是否在双击判定的时间范围里
                    lastPointerUpTime = System.currentTimeMillis();
                    if (ignoreMultiTouch && ev.getPointerCount() == 2) {
                        // The lifting pointer's index comes from the action bits. The other
                        // pointer becomes the scroll anchor so the next move does not jump, and
                        // velocity tracking restarts from here.
                        int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                        // 当为第一点松开屏幕时，重设定滑动的坐标，所以选取第二点作为重设点，否则选取第一点
                        int newPointerIndex = pointerIndex == 0 ? 1 : 0;

                        scrollLastX = ev.getX(newPointerIndex);
                        scrollLastY = ev.getY(newPointerIndex);
                        velocityTracker.recycle();
                        velocityTracker = VelocityTracker.obtain();
                    }
                }
                break;
        }
        return handled;
    }


    /**
     * Disabling also removes any long press already queued.
     */
    public void setLongpressEnabled(boolean longpressEnabled) {
        this.longpressEnabled = longpressEnabled;
        if ((!longpressEnabled) && (this.handler != null))
            this.handler.removeMessages(MSG_LONG_PRESS);
    }

    public void setOnDoubleTapListener(OnDoubleTapListener onDoubleTapListener) {
        this.doubleTapListener = onDoubleTapListener;
    }

    /**
     * Boolean results from these callbacks become onTouchEvent's return value.
     */
    public interface OnGestureListener {
        boolean onDown(MotionEvent e);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int pointerCount);

        void onLongPress(MotionEvent e);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onShowPress(MotionEvent e);

        boolean onSingleTapUp(MotionEvent e, int pointerCount);

        boolean onScrollEnd(MotionEvent e);
    }

    /**
     * onSingleTapConfirmed is called from the handler, so its result is ignored.
     */
    public interface OnDoubleTapListener {
        boolean onSingleTapConfirmed(MotionEvent e, int pointerCount);

        boolean onDoubleTap(MotionEvent e);

        boolean onDoubleTapEvent(MotionEvent e);
    }

    /**
     * Runs on the supplied handler's looper, or on the constructing thread's looper when there is
     * none. Callbacks read currentDownEvent as it is when the message is delivered.
     */
    public class GestureHandler extends Handler {
        public GestureHandler() {
        }

        public GestureHandler(Handler handler) {
            super(handler.getLooper());
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_PRESS:
                    listener.onShowPress(currentDownEvent);
                    break;
                case MSG_LONG_PRESS:
                    dispatchLongPress();
                    break;
                case MSG_TAP_TIMEOUT:
                    // Fires DOUBLE_TAP_TIMEOUT after a down that no second down followed. It
                    // confirms a single tap only if the finger is already up; otherwise nothing is
                    // reported.
                    if ((doubleTapListener != null) && (!stillDown))
                        doubleTapListener.onSingleTapConfirmed(currentDownEvent,pointerCount);
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    /**
     * No-op defaults that all return false, so a subclass overrides only what it needs. Because it
     * is also an OnDoubleTapListener, an instance passed to the constructor receives double taps
     * as well.
     */
    public static class EmptyGestureListener implements OnGestureListener, OnDoubleTapListener {
        public boolean onDown(MotionEvent e) {
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int pointerCount) {
            return false;
        }

        public void onLongPress(MotionEvent e) {
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e, int pointerCount) {
            return false;
        }

        public boolean onSingleTapConfirmed(MotionEvent e, int pointerCount) {
            return false;
        }

        public boolean onDoubleTap(MotionEvent e) {
            return false;
        }

        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        public boolean onScrollEnd(MotionEvent e) {
            return false;
        }

    }
}
