package ime;

import android.view.MotionEvent;

/**
 * Receives the start, move and end of a touch sequence, and exposes mode, lock and pause state.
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
