/*
 * Draws one keyboard key, either as a centered text label or as a centered bitmap, inside the
 * rectangle given at construction. The factory methods set the type plus its text or image. draw
 * then picks size, color and position on each call.
 */
package ime.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;

import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.SystemHelper;

import app.ime.core.KeyboardLayoutConfig;
import app.ime.core.ImeSettings;

/**
 * 用于在键盘上绘制按键或者图片
 */
public class KeyPainter implements Painter {
    /**
     * Type codes that draw switches on; a type matching neither case draws nothing.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 2;
    public static final int NO_VALUE = -1;

    public ImeService imeService;
    public int type;
    public String text;
    public int imageResId;
    public int left, top, right, bottom;
    public int textSize = 30;
    public Paint paint = null;
    public int color = Color.WHITE;

    public static KeyPainter createImageKey(ImeService imeService, int imgResId, int left, int top, int right, int bottom) {
        KeyPainter key = new KeyPainter(imeService, TYPE_IMAGE, left, top, right, bottom);
        key.setImageResId(imgResId);
        return key;
    }

    /**
     * 创建文本按键
     *
     * @param text   显示的文本
     * @param left   左边位置
     * @param top    上方位置
     * @param right  右边位置
     * @param bottom 下方位置
     */
    public static KeyPainter createTextKey(ImeService imeService, String text, int left, int top, int right, int bottom, int textSize) {
        KeyPainter key = new KeyPainter(imeService, TYPE_TEXT, left, top, right, bottom);
        key.setText(text);
        key.setTextSize(textSize);
        return key;
    }

    public KeyPainter(ImeService imeService, int type, int left, int top, int right, int bottom) {
        // The key color is captured once here, so a later settings change needs a new painter.
        this.color = ImeSettings.getInstance(imeService).getKeyTextColor();
        this.imeService = imeService;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.type = type;
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
    }

    /**
     * 设定图片资源
     */
    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public String getText() {
        return text;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // A caller's Paint is adopted and reconfigured, so it keeps this key's settings after the
        // call.
        if (null != paint)
            this.paint = paint;
        // 抗齿距
        this.paint.setAntiAlias(true);
        switch (type) {
            case TYPE_TEXT:
                this.paint.setAlpha(255);
                // Requires text to be set. A single lowercase letter gets englishTextSize × 1.2,
                // and a single uppercase letter or text that isDigits accepts gets
                // englishTextSize. Anything else gets bigTextSize. Text longer than five
                // characters then shrinks to 70%, so a six-character word is drawn at bigTextSize
                // × 0.7.
                boolean isEnglishLower = text.matches("[a-z]");
                boolean isEnglishUpper = text.matches("[A-Z]");
                boolean isNumber = SystemHelper.isDigits(text);
                if (isEnglishLower) {
                    this.paint.setTextSize((float) (KeyboardLayoutConfig.englishTextSize * 1.2));
                } else if (isEnglishUpper || isNumber) {
                    this.paint.setTextSize(KeyboardLayoutConfig.englishTextSize);
                } else {
                    this.paint.setTextSize(KeyboardLayoutConfig.bigTextSize);
                }
                if (text.length() > 5)
                    this.paint.setTextSize((float) (this.paint.getTextSize() * 0.7));

                this.paint.setTextAlign(Align.CENTER);
                this.paint.setColor(color == NO_VALUE ? KeyboardLayoutConfig.blackTheme ? Color.WHITE : Color.BLACK : color);
                // The baseline sits a third of the text size below center, which roughly centers
                // the glyphs; center 50 with size 30 gives 60. Both paint choices are the same
                // object here, since a non-null paint was adopted above.
                canvas.drawText(text, (left + right) / 2, (top + bottom) / 2 + this.paint.getTextSize() / 3, paint == null ? this.paint : paint);
                break;
            case TYPE_IMAGE:
                // The bitmap is decoded anew on every draw and recycled right after, so nothing is
                // cached between frames.
                Bitmap bitmap = SystemHelper.decodeResourceBitmap(imeService, imageResId);
                int width = right - left, height = bottom - top;
                // The bitmap keeps its natural size and is centered by trimming half the slack
                // from each side. A 100×80 key with a 60×40 bitmap gets insets of 20 on every
                // side. A bitmap larger than the key gets negative insets and spills over.
                canvas.drawBitmap(bitmap, null, new RectF(left + (width - bitmap.getWidth()) / 2,
                        top + (height - bitmap.getHeight()) / 2, right - (width - bitmap.getWidth()) / 2, bottom - (height - bitmap.getHeight()) / 2), paint);
                bitmap.recycle();
                break;
        }
    }
}
