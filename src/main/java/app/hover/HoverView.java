package app.hover;

import android.view.View;

import com.wellelor.input_sogou.service.ImeService;

/**
 * The transparent content of the hover window. It draws nothing: touches reach the gestures
 * through the window's touch interceptor, and hover events through the listener
 * HoverPopupController sets on it.
 */
public class HoverView extends View {

    public int layoutWidth;
    public int layoutHeight;

    public HoverView(ImeService service) {
        super(service);
    }

    /**
     * The size the view measures to, whatever its window offers.
     */
    public void setLayoutSize(int width, int height) {
        layoutWidth = width;
        layoutHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(layoutWidth, layoutHeight);
    }
}
