/*
 * Draws a key face with two stacked labels, a large one below and a small one above, both centered
 * horizontally in the key's rectangle. Text and position are fixed at construction, and the color
 * is read from the settings at that point. draw may borrow a caller's Paint.
 */
package ime.drawing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

import com.wellelor.input_sogou.service.ImeService;

import app.ime.core.KeyboardLayoutConfig;
import app.ime.core.ImeSettings;

/**
 * 适用于两项标签为按键进行绘制
 */
public class DualLabelPainter implements Painter {
    public String topText, bottomText;
    public int left, top, right, bottom;
    public Paint paint;
    public Canvas canvas;

    public int color = Color.WHITE;

    public DualLabelPainter(ImeService imeService, String topText, String bottomText, int left, int top, int right, int bottom) {
        paint = new Paint();
        this.topText = topText;
        this.bottomText = bottomText;
        this.left = left;
        this.right = right;
        this.top = top;
        this.bottom = bottom;
        this.color = ImeSettings.getInstance(imeService).getKeyTextColor();
    }

    @Override
    public void draw(Canvas canvas, Paint p) {
        // A supplied Paint replaces the internal one and is changed in place, so the caller's
        // Paint keeps this size, alignment and color afterwards.
        if (null != p)
            this.paint = p;
        this.canvas = canvas;
        /*
		 * 先画下面的
		 */
        paint.setAlpha(255);

        paint.setTextSize(KeyboardLayoutConfig.largeTextSize);
        paint.setTextAlign(Align.CENTER);
        // NO_VALUE means no configured color: white on the black theme, black otherwise.
        paint.setColor(color == KeyPainter.NO_VALUE ? KeyboardLayoutConfig.blackTheme ? Color.WHITE : Color.BLACK : color);
        paint.setTextAlign(Align.CENTER);
        // The baseline sits half a text height plus half the big margin below center. For top 0,
        // bottom 100, size 40 and margin 10, that is 50 + 20 + 5 = 75.
        canvas.drawText(bottomText, (left + right) / 2, (top + bottom) / 2 + paint.getTextSize() / 2 + KeyboardLayoutConfig.bigMargin / 2, paint);

        paint.setTextSize(KeyboardLayoutConfig.smallTextSize);
        // Reuses the color and alignment set above and puts the baseline half the small size above
        // center. For a 100-tall key at size 20 it lands at 40, so the two labels straddle the
        // middle line.
        canvas.drawText(topText, (left + right) / 2, (top + bottom) / 2 - paint.getTextSize() / 2, paint);
    }
}
