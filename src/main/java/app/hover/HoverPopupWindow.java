package app.hover;

import android.view.View;
import android.widget.PopupWindow;

/**
 * The full-screen window laid over the keyboard in hover mode (HoverPopupController), and the
 * window of the rotor grid menu (RotorMenuWindow). Its callers set its touch handling.
 */
public class HoverPopupWindow extends PopupWindow {

    public HoverPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }
}
