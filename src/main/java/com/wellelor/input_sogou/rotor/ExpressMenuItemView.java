/*
 * Text view used as a menu item. While touch exploration is on and hover-exit clicking is enabled,
 * it activates itself when the exploring finger leaves it inside its padded content area. Hover
 * enter suspends normal clickability and hover exit restores it, so the item clicks once on lift
 * rather than on touch.
 */
package com.wellelor.input_sogou.rotor;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

public class ExpressMenuItemView extends TextView {
    public int postionInMenu;
    public boolean clickableBeforeHover;
    public boolean hoverExitToClickEnabled;
    /**
     * Padded content area in view coordinates. It is recomputed in onSizeChanged and tested
     * against hover-exit positions.
     */
    public Rect contentBounds = new Rect();
    public AccessibilityManager accessibilityManager;

    public ExpressMenuItemView(Context context) {
        super(context);
        initAccessibility(context);
    }

    public ExpressMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAccessibility(context);
    }

    public final void initAccessibility(Context context) {
        accessibilityManager =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Performs a click unless the view is already pressed.
     */
    public final void clickIfNotPressed() {
        if (isPressed()) {
            return;
        }

        performClick();
    }

    public int getPostionInMenu() {
        return postionInMenu;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Both accessibility checks run on every hover event, so the behaviour stops as soon as
        // touch exploration is turned off. The event still reaches the superclass in every case.
        if (hoverExitToClickEnabled
                && accessibilityManager.isEnabled()
                && accessibilityManager.isTouchExplorationEnabled()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_HOVER_ENTER:

                    // The prior clickable state is saved so that hover exit can restore it,
                    // whatever it was.
                    clickableBeforeHover = isClickable();
                    setClickable(false);
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    // A hover exit inside contentBounds counts as a lift on the item. Outside it,
                    // only clickability is restored.
                    if (contentBounds.contains((int) event.getX(), (int) event.getY())) {
                        clickIfNotPressed();
                    }
                    setClickable(clickableBeforeHover);
                    break;
            }
        }
        return super.onHoverEvent(event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a 200x100 view with 10 px padding on every side gives bounds left 10, right
        // 190, top 10, bottom 90.
        contentBounds.left = getPaddingLeft();
        contentBounds.right = w - getPaddingRight();
        contentBounds.top = getPaddingTop();
        contentBounds.bottom = h - getPaddingBottom();
    }

    public void setHoverExitToClickEnabled(boolean hoverExitToClickEnabled) {
        this.hoverExitToClickEnabled = hoverExitToClickEnabled;
    }

    public void setPostionInMenu(int postionInMenu) {
        this.postionInMenu = postionInMenu;
    }
}
