package app.gesture;

import android.view.MotionEvent;

/**
 * What TouchGestureHandler needs of the keyboard host it works for (HoverPopupController): whether
 * hover events feed the gestures, the last hover down, and a switch telling the host to ignore the
 * current touch.
 */
public abstract class GestureTouchHelper {

    /**
     * True while hover events reach the gestures through HoverGestureListener. Hover brings no
     * double-tap detection, so TouchGestureHandler then compares a tap with getHoverEvent itself.
     */
    public boolean hoverListenerSet;

    /**
     * Set by TouchGestureHandler on every press: ignoring while the press lies outside the
     * keyboard zone, taken back when it lies inside.
     */
    public final TouchArea correctRect = new TouchArea();

    /**
     * The last down (hover enter) seen by the hover listener, or null.
     */
    public abstract MotionEvent getHoverEvent();

    public static class TouchArea {
        public boolean ignoreTouch;

        public void setIgnoreTouch(boolean ignoreTouch) {
            this.ignoreTouch = ignoreTouch;
        }
    }
}
