/*
 * Turns hover input on a view into the touch-style callbacks of a
 * TouchGestureDetector.EmptyGestureListener. onHover hands every hover event to a
 * SimpleTouchGestureDetector, which reports hover enter as a down, movement as scrolls or flings,
 * hover exit as a scroll end, and a motionless hover as a long press. The callbacks here rewrite
 * each event's action to the matching touch action before passing it on. Taps and show-press are
 * not forwarded.
 */
package app.gesture;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.wellelor.input_sogou.service.ImeService;

/**
 * Turns hover events into gesture callbacks and forwards them, as touch actions,
 * to a {@link TouchGestureDetector.EmptyGestureListener}.
 */
public class HoverGestureListener implements View.OnHoverListener, SimpleTouchGestureDetector.OnSimpleGestureListener {

    public Context context;
    public SimpleTouchGestureDetector detector;
    /**
     * Copy owned by this listener: each new down recycles the previous copy before replacing it.
     */
    public MotionEvent lastDownEvent;
    public TouchGestureDetector.EmptyGestureListener gestureListener;

    public HoverGestureListener(ImeService context, TouchGestureDetector.EmptyGestureListener gestureListener) {
        super();
        this.context = context;
        this.gestureListener=gestureListener;
        detector = new SimpleTouchGestureDetector(this.context, this, false);
        detector.setLongpressEnabled(true);
    }


    @Override
    public boolean onDown(MotionEvent e) {
        if (lastDownEvent != null) {
            lastDownEvent.recycle();
        }
        lastDownEvent = MotionEvent.obtain(e);
        // setAction changes the detector's event in place, so the receiver sees ACTION_DOWN rather
        // than a hover action.
        e.setAction(MotionEvent.ACTION_DOWN);
        gestureListener.onDown(e);
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int pointerCount) {
        // e1 is the detector's stored hover-enter copy, so it keeps the MOVE action after this
        // call; the pointer count is passed on as 1.
        e1.setAction(MotionEvent.ACTION_MOVE);
        e2.setAction(MotionEvent.ACTION_MOVE);
        gestureListener.onFling(e1, e2, velocityX, velocityY, 1);
        return false;
    }


    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }


    @Override
    public boolean onScrollEnd(MotionEvent e) {
        e.setAction(MotionEvent.ACTION_UP);
        gestureListener.onScrollEnd(e);
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        gestureListener.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        e1.setAction(MotionEvent.ACTION_MOVE);
        e2.setAction(MotionEvent.ACTION_MOVE);
        System.out.println("ImageView onScroll");
        gestureListener.onScroll(e1, e2, distanceX, distanceY);
        return false;
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {
        // The detector's result becomes the hover listener's consumed flag.
        return detector.onTouchEvent(event);
    }
}
