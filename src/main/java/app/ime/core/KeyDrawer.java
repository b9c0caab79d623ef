/*
 * Paints a keyboard from two parallel lists: keyRects holds each key's bounds and keys holds the
 * KeyDefinition at the same index. drawKeys walks them by index and fills an inset rounded
 * rectangle per key. In the light theme it also strokes the key's border. The key's Painter then
 * draws the content in a text color chosen by key type. Colors come from KeyboardLayoutConfig
 * unless ImeSettings holds user key colors.
 */
package app.ime.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;

import java.util.LinkedList;

import ime.drawing.Painter;

/**
 * 按键绘制
 */

public class KeyDrawer {
    /**
     * Index i here pairs with index i in keys; setRects and setKeys replace the lists whole.
     */
    public LinkedList<Rect> keyRects = new LinkedList<>();
    public LinkedList<KeyDefinition> keys = new LinkedList<>();

    /**
     * Chooses the click color when select is true, else the normal key background.
     */
    public final void setKeyPaintColor(Paint paint, KeyDefinition key, boolean select) {
        //该方法设置画笔的颜色
        paint.setColor(select ? KeyboardLayoutConfig.keyClickColor : KeyboardLayoutConfig.keyBackgroundColor);
    }


    public final void setKeyTextColor(Context context, Paint paint, KeyDefinition key) {
        //按键文本的颜色
        if (key != null) {
            // Types 100 to 102 get white text and any other type black; a null key leaves the
            // paint unchanged.
            if (key.getType() == 102
                    || key.getType() == 101
                    || key.getType() == 100) {
                paint.setColor(Color.WHITE);
            } else {
                paint.setColor(Color.BLACK);
            }
        }
    }

    /**
     * selectedKey may be null when no key is pressed; a key counts as selected when its center
     * lies inside selectedKey.
     */
    public void drawKeys(final ImeService mIme, final Canvas canvas, final Paint paint, final Rect selectedKey) {


        //绘画键盘
        final int statepressKeyBgColor = ImeSettings.getInstance(mIme).getKeyBgColor();
        // Both user colors are read once per draw; -1 means fall back to the theme color.
        final int keyFrameColor = ImeSettings.getInstance(mIme).getKeyFrameColor();
        int keyRectSize = keyRects.size();
        Rect keyRect;//按键当前位置矩形
        KeyDefinition key;
        Painter keyRenderer;//按键渲染对象
        boolean functionKey;
        // The loop count comes from keyRects, so keys needs at least as many entries.
        for (int i = 0; i < keyRectSize; i++) { //循环遍历按键位置列表
            key = keys.get(i);
            keyRect = keyRects.get(i);
            functionKey = key.function;
            //画按键背景图
            if (selectedKey != null && selectedKey.contains(keyRect.centerX(), keyRect.centerY())) {
                paint.setColor(KeyboardLayoutConfig.keyClickColor);
            } else {
                // Precedence: a user key color other than -1, then the function key color in the
                // light theme, then the plain key background.
                paint.setColor(statepressKeyBgColor != -1 ? statepressKeyBgColor
                        : (functionKey && !KeyboardLayoutConfig.blackTheme) ? KeyboardLayoutConfig.functionKeyBackgroundColor : KeyboardLayoutConfig.keyBackgroundColor);
            }
            // Gaps shrink each side so neighbouring keys show space between them. For example,
            // bounds (0,0,100,80) with keyRowGap 2 and keyColumnGap 3 become (2,3,98,77).
            RectF dstRect = new RectF(keyRect);
            dstRect.left += KeyboardLayoutConfig.keyRowGap;
            dstRect.right -= KeyboardLayoutConfig.keyRowGap;
            dstRect.top += KeyboardLayoutConfig.keyColumnGap;
            dstRect.bottom -= KeyboardLayoutConfig.keyColumnGap;
            canvas.drawRoundRect(dstRect, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);
            if (!KeyboardLayoutConfig.blackTheme) {
                //白色主题
                //画按键描边
                paint.setColor(keyFrameColor != -1 ? keyFrameColor : ContextCompat.getColor(mIme, R.color.key_background_stroke_white));
                // STROKE is set only for the border; it is reset to FILL afterwards so the next
                // key's background is filled.
                paint.setStyle(Paint.Style.STROKE);
                RectF dstRect2 = new RectF(keyRect);
                dstRect2.left += KeyboardLayoutConfig.keyRowGap;
                dstRect2.right -= KeyboardLayoutConfig.keyRowGap;
                dstRect2.top += KeyboardLayoutConfig.keyColumnGap;
                dstRect2.bottom -= KeyboardLayoutConfig.keyColumnGap;
                canvas.drawRoundRect(dstRect2, KeyboardLayoutConfig.cornerRadius, KeyboardLayoutConfig.cornerRadius, paint);

                // Sets a fill color by intersection rather than center containment;
                // setKeyTextColor then sets the text color for non-null keys.
                paint.setColor(selectedKey != null && Rect.intersects(selectedKey, keyRect) ? KeyboardLayoutConfig.keyClickColor : KeyboardLayoutConfig.keyBackgroundColor);
                paint.setStyle(Paint.Style.FILL);
            }
            //绘制按键内容

            if (keys.size() == keyRectSize) {
                // A new Painter is built for each key on every draw, sized to its rect.
                keyRenderer = key.createRenderer(mIme, keyRect);//生成按键绘制对象
                setKeyTextColor(mIme, paint, key);
                keyRenderer.draw(canvas, paint);//绘制

            }
        }
    }

    public LinkedList<KeyDefinition> getKeys() {

        return keys;
    }

    public LinkedList<Rect> getRects() {

        return keyRects;
    }

    public void setKeys(LinkedList<KeyDefinition> keys) {
        this.keys = keys;
    }

    public void setRects(LinkedList<Rect> keyRects) {
        this.keyRects = keyRects;
    }
}
