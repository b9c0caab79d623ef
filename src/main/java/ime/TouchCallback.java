package ime;

import android.view.MotionEvent;

/**
 * Receives the start, move and end of a touch sequence, and exposes mode, lock and pause state.
 * As the rotor of TouchGestureHandler: onTouchEnd opens it at a long press, isPaused tells whether
 * it is showing, and while it is, onTouchMove gets the finger's moves and its lift. RotorUtils
 * drives it from keys through setMode (pick), setLocked (move), stop (confirm) and reset (close).
 */
public abstract class TouchCallback {
    public abstract void onTouchStart(MotionEvent event);

    public abstract void onTouchMove(MotionEvent event);

    public abstract void onTouchEnd(MotionEvent event);

    public abstract void reset();

    public abstract void stop();

    public abstract boolean isPaused();

    public abstract boolean isActive();

    public abstract void setMode(int mode);

    public abstract void setLocked(boolean locked);
}
