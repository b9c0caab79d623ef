/*
 * Detects down, show press, long press, scroll, scroll end and fling from hover events, treating
 * hover enter as a press, hover move as a drag and hover exit as a release, and reports them to an
 * OnSimpleGestureListener. Hover enter stores a copy of the event, resets the tap-region flags and
 * the scroll anchor, and queues timed show-press and long-press messages on a
 * SimpleGestureHandler. Later moves are measured against that stored event and anchor, and they
 * cancel the timers once the pointer leaves the slop. Hover exit uses the state built up so far to
 * choose between a tap, a long-press end, a fling or a scroll end. There is no double-tap
 * detection.
 */
package app.gesture;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

public class SimpleTouchGestureDetector {

    public static final int MSG_SHOW_PRESS = 1;
    public static final int MSG_LONG_PRESS = 2;
    public static final int MSG_TAP_TIMEOUT = 3;

    /**
     * Upper bound in ms, from hover enter to hover exit, for an exit to count as a fling; a 150 ms
     * gesture can fling, a 250 ms one cannot.
     */
    public static final long FLING_TIME_LIMIT = 200;

    public static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    public static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    public static final int DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout();
    /**
     * Squared radius of 20 px; a move farther than this while still in the tap region clears
     * alwaysInBiggerTapRegion.
     */
    public int biggerTapSlopSquare = 400;

    public final Handler handler;
    public final OnSimpleGestureListener listener;
    /**
     * When true, hover enter does not queue a long press; cancel and hover exit reset it to false.
     */
    public boolean longPressDeferred;
    /**
     * True while the pointer has stayed within touchSlop of the hover-enter point; an exit in this
     * state counts as a tap.
     */
    public boolean alwaysInTapRegion;
    // 允许误差范围的大小，当误差超过这个值则会被认为是发生手势动作
    public int touchSlopSquare;

    // 两次按下之间允许的最大距离的平方，无用
    public int doubleTapSlopSquare;
    public boolean alwaysInBiggerTapRegion;

    /**
     * Copy of the hover-enter event. Moves measure their distance from it, and it is the event
     * handed to the show-press, long-press, scroll and fling callbacks.
     */
    public MotionEvent currentDownEvent;
    public MotionEvent previousUpEvent;
    public MotionEvent pendingDownEvent;
    public int pendingDownX = 0, pendingDownY = 0;
    public boolean stillDown;

    public VelocityTracker velocityTracker;
    public boolean longpressEnabled;

    public Context context;
    public boolean scrolled;
    public int pointerCount;

    /**
     * Position where the last scroll was reported; each scroll distance is measured from here, not
     * from the start.
     */
    public float scrollLastX;
    public float scrollLastY;
    public int maximumFlingVelocity;
    public int minimumFlingVelocity;
    public boolean ignoreMultiTouch;
    public boolean multiTouchSeen;
    public boolean inLongPress;

    /**
     * this(context, listener, null) selects the Handler constructor, which already runs init with
     * a flag taken from the target SDK. The second init here replaces that flag with support and
     * sets longpressEnabled back to true.
     */
    public SimpleTouchGestureDetector(Context context, OnSimpleGestureListener listener, boolean support) {
        this(context, listener, null);
        this.init(context, support);
    }

    public SimpleTouchGestureDetector(Context context, OnSimpleGestureListener listener, Handler handler) {
        this(context, listener, handler,
                (context != null) && (context.getApplicationInfo().targetSdkVersion >= 8));
    }

    public SimpleTouchGestureDetector(Context context, OnSimpleGestureListener listener, Handler handler, boolean support) {
        if (handler != null)
            this.handler = new SimpleGestureHandler(handler);
        else {
            this.handler = new SimpleGestureHandler();
        }
        this.listener = listener;
        this.init(context, support);
    }

    /**
     * Drops all pending timed messages and ends the current gesture. velocityTracker must be
     * non-null here, because it is recycled directly.
     */
    public final void cancel() {
        this.handler.removeMessages(MSG_SHOW_PRESS);
        this.handler.removeMessages(MSG_LONG_PRESS);
        this.handler.removeMessages(MSG_TAP_TIMEOUT);
        this.velocityTracker.recycle();
        this.velocityTracker = null;
        this.longPressDeferred = false;
        this.stillDown = false;
        if (this.inLongPress) {
            this.inLongPress = false;
        }
    }

    /**
     * Runs from the handler when the long-press delay expires. inLongPress stops later moves
     * inside the slop and makes hover exit end with onScrollEnd.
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
     * The listener must already be assigned, which is why the constructors set it before calling
     * this. With a null context both slops are 0, so a move of one whole pixel leaves the tap
     * region, and both fling velocities stay 0.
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
            touchSlop = configuration.getScaledTouchSlop();
            doubleTapSlop = configuration.getScaledDoubleTapSlop();
            this.minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
            this.maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        }
        // The slops are kept squared so they can be compared with squared distances without a
        // square root; a slop of 8 px gives 64.
        this.touchSlopSquare = touchSlop * touchSlop;
        this.doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        this.ignoreMultiTouch = support;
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
            this.velocityTracker = android.view.VelocityTracker.obtain();
        }
        // Every event, including hover enter, is added so that hover exit can compute the velocity
        // of the whole gesture.
        this.velocityTracker.addMovement(ev);
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_HOVER_ENTER:
                pointerCount = ev.getPointerCount();
                scrolled = false;
                multiTouchSeen = false;

                this.scrollLastX = x;
                this.scrollLastY = y;
                if (pendingDownEvent != null) {
                    System.out.println("ev.getEventTime()" + ev.getEventTime());
                    System.out.println("mCurrentDownEvent.getEventTime()" + currentDownEvent.getEventTime());
                }
                if (this.currentDownEvent != null) {
                    this.currentDownEvent.recycle();
                }
                // obtain makes a private copy that outlives this call; the previous copy is
                // recycled first so it is released rather than dropped.
                this.currentDownEvent = MotionEvent.obtain(ev);

                this.alwaysInTapRegion = true;
                this.alwaysInBiggerTapRegion = true;
                this.stillDown = true;
                this.inLongPress = false;
                if (this.longpressEnabled) {
                    this.handler.removeMessages(MSG_LONG_PRESS);
                    if (!this.longPressDeferred) {

                        // Long press fires TAP_TIMEOUT plus LONG_PRESS_TIMEOUT after hover enter,
                        // on the uptime clock that event times use; with 100 and 500 ms that is
                        // 600 ms. Any earlier pending long press is removed first, so only one is
                        // ever queued.
                        this.handler.sendEmptyMessageAtTime(
                                MSG_LONG_PRESS, this.currentDownEvent.getEventTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);
                    }
                }
                // Show-press is queued even when long press is disabled.
                this.handler.sendEmptyMessageAtTime(MSG_SHOW_PRESS, this.currentDownEvent.getEventTime() + TAP_TIMEOUT);
                handled |= this.listener.onDown(ev);
                break;
            case MotionEvent.ACTION_HOVER_MOVE:
                // Distance is taken from the hover-enter point, truncated to whole pixels and
                // squared. With a slop square of 64, a move of (5, 6) gives 61 and stays a tap,
                // while (6, 6) gives 72 and leaves the tap region.
                int deltaX = (int) (x - this.currentDownEvent.getX());
                int deltaY = (int) (y - this.currentDownEvent.getY());
                int distance = deltaX * deltaX + deltaY * deltaY;
                if (distance > this.touchSlopSquare) {
                    // 移出点击范围：不再视为点击，取消按压、长按与点击超时的判定
                    this.alwaysInTapRegion = false;
                    this.handler.removeMessages(MSG_TAP_TIMEOUT);
                    this.handler.removeMessages(MSG_SHOW_PRESS);
                    this.handler.removeMessages(MSG_LONG_PRESS);
                } else {
                    // Inside the slop, an active long press or a second pointer ends handling of
                    // this move without any scroll.
                    if (this.inLongPress||ev.getPointerCount()>1) break;
                }

                // Distances are the last reported position minus the current one, so moving right
                // or down gives negative values.
                float scrollX = this.scrollLastX - x;
                float scrollY = this.scrollLastY - y;
                if (this.alwaysInTapRegion) {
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
                    // Outside the tap region, a scroll is reported only once the pointer has moved
                    // at least 1 px on either axis since the last report, and the anchor then
                    // moves to this point.
                    this.scrolled = true;
                    handled = this.listener.onScroll(this.currentDownEvent, ev, scrollX,
                            scrollY);
                    this.scrollLastX = x;
                    this.scrollLastY = y;
                }
                break;
            case MotionEvent.ACTION_HOVER_EXIT:
                stillDown = false;
                MotionEvent currentUpEvent = MotionEvent.obtain(ev);
                // An exit after a long press ends it with onScrollEnd instead of a tap or a fling.
                if (inLongPress) {
                    handler.removeMessages(MSG_TAP_TIMEOUT);
                    // 长按滚动结束
                    handled |= listener.onScrollEnd(ev);
                    inLongPress = false;

                } else if (this.alwaysInTapRegion) {
                    handled = this.listener.onSingleTapUp(ev);
                } else {
                    VelocityTracker velocityTracker = this.velocityTracker;
                    // Velocity is computed in pixels per second and capped at the maximum fling
                    // velocity.
                    velocityTracker.computeCurrentVelocity(1000, this.maximumFlingVelocity);
                    float velocityY = velocityTracker.getYVelocity();
                    float velocityX = velocityTracker.getXVelocity();
                    long downEventTime = ev.getEventTime() - currentDownEvent.getEventTime();
                    // A fling needs a speed above the minimum on either axis and a gesture shorter
                    // than FLING_TIME_LIMIT. A slower or longer gesture that scrolled ends with
                    // onScrollEnd, and one that never scrolled reports nothing.
                    if (((Math.abs(velocityY) > this.minimumFlingVelocity)
                            || (Math.abs(velocityX) > this.minimumFlingVelocity))
                            && downEventTime < FLING_TIME_LIMIT) {
                        handled = this.listener.onFling(this.currentDownEvent, ev, velocityX, velocityY, pointerCount);
                    } else if (this.scrolled) {
                        handled = this.listener.onScrollEnd(ev);
                    }
                }
                // The exit copy is kept as previousUpEvent, and the copy before it is recycled.
                if (this.previousUpEvent != null) {
                    this.previousUpEvent.recycle();
                }
                this.previousUpEvent = currentUpEvent;
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                // Clears the pending show-press and long-press so they cannot fire after the
                // pointer has left.
                this.longPressDeferred = false;
                this.handler.removeMessages(MSG_SHOW_PRESS);
                this.handler.removeMessages(MSG_LONG_PRESS);
                break;
            case MotionEvent.ACTION_CANCEL:
                cancel();
        }
        return handled;
    }


    public void setLongpressEnabled(boolean longpressEnabled) {
        this.longpressEnabled = longpressEnabled;
    }

    public interface OnSimpleGestureListener {
        boolean onDown(MotionEvent e);

        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int count);

        void onLongPress(MotionEvent e);

        boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onShowPress(MotionEvent e);

        boolean onSingleTapUp(MotionEvent e);

        boolean onScrollEnd(MotionEvent e);

    }

    /**
     * Messages run on the looper of the supplied handler, or, with no handler, on the looper of
     * the thread that built the detector. Callbacks read currentDownEvent as it is when the
     * message is delivered.
     */
    public class SimpleGestureHandler extends Handler {
        public SimpleGestureHandler() {
        }

        public SimpleGestureHandler(Handler handler) {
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
                // The tap timeout has no effect in this detector; any other message code throws.
                case MSG_TAP_TIMEOUT:
                    break;
                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }
}
