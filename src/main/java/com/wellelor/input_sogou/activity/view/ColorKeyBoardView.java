/*
 * Draws a static preview of an input-method keyboard in configurable colors: a candidate bar of
 * four sample words above three rows of letter keys. init reads eight colors from the
 * "ime_config_file" preferences and replaces unset ones (-1) with resource defaults. It then
 * computes the key rectangles and candidate rectangles once, from the display size. onDraw paints
 * the candidate bar and then the keys from those stored shapes. The setters recolor and redraw
 * without persisting; saveColors writes the colors back, and resetColors returns them to defaults.
 */
package com.wellelor.input_sogou.activity.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.CandidateWordBean;
import com.wellelor.input_sogou.utlis.ScreenUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;

import java.util.ArrayList;
import java.util.LinkedList;

import app.ime.core.KeyDefinition;
import app.ime.core.KeyDrawer;

public class ColorKeyBoardView extends View {
    /**
     * Holds the key definitions and their rectangles as two parallel lists. drawKeys pairs them by
     * index, so both lists must have the same length and order.
     */
    public KeyDrawer keyLayout;
    /**
     * Filled once by initCandidates; the rectangles are in view coordinates, inside the band from
     * y=0 to candidateHeight.
     */
    public ArrayList<CandidateWordBean> candidates=new ArrayList<>();
    /**
     * Static, like bigTextSize and candidateHeight, so every instance shares the value and each
     * init overwrites it with the same resource dimension.
     */
    public static float engTextSize;
    public static float bigTextSize;
    public PaintFlagsDrawFilter drawFilter;
    public Paint paint;
    /**
     * Drawing width in pixels: display width minus margin_big on each side. It is also the
     * measured width and the limit past which candidates are not drawn.
     */
    public int width;
    /**
     * Height of the three key rows together, a quarter of the display height; keys start below the
     * candidate band at y = candidateHeight.
     */
    public int keyAreaHeight;

    public static int candidateHeight;
    public int horizontalPadding;
    /**
     * Inset applied to each side of a key rectangle before it is drawn, so neighbouring keys show
     * a gap of twice this value.
     */
    public int keyGapX;
    public int keyGapY;
    public float cornerRadius;
    public SharedPreferences prefs;

    public ColorKeyBoardView(Context context) {
        super(context);
        init();
    }

    public ColorKeyBoardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Fills the candidate band, draws a rounded highlight behind the first candidate, then draws
     * each candidate's text centered in its rectangle. candidates must be non-empty, because
     * element 0 is read unconditionally; init guarantees this through initCandidates.
     */
    public final void drawCandidates(Canvas canvas, Paint paint) {
        this.paint.setTextSize((int) getContext().getResources().getDimension(R.dimen.text_big_candidate_2));
        this.paint.setColor(candidateBgColor);
        canvas.drawRect(new RectF(0, 0, width, candidateHeight), paint);

        this.paint.setColor(candidateSelectTextBgColor);
        // The highlight is the first candidate's rectangle, shrunk by half of margin_big on each
        // side and 10 px top and bottom, so it sits inside the word's slot.
        RectF first = new RectF(candidates.get(0).rect);
        first.left +=
                getResources().getDimension(R.dimen.margin_big) / 2;
        first.right -=
                getResources().getDimension(R.dimen.margin_big) / 2;
        first.top += 10;
        first.bottom -= 10;
        canvas.drawRoundRect(first, getResources().getDimension(R.dimen.corner_small),
                getResources().getDimension(R.dimen.corner_small), this.paint);
        this.paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontMetrics = this.paint.getFontMetrics();
        float top = fontMetrics.top;
        float bottom = fontMetrics.bottom;
        for (int i = 0; i < candidates.size(); ++i) {
            CandidateWordBean candidate = candidates.get(i);
            // Rectangles are laid left to right in increasing order, so once one starts at or
            // beyond the view width all later ones do too, and the loop can stop.
            if (candidate.rect.left >= width)
                break;

            if (i == 0)
                this.paint.setColor(candidateSelectTextColor);
            else
                this.paint.setColor(candidateTextColor);

            // Centers the glyph box vertically: the baseline is the box center minus (top +
            // bottom) / 2. For example, top -40 and bottom 10 put the baseline 15 px below the
            // center.
            canvas.drawText(candidate.text, candidate.rect.centerX(), candidate.rect.centerY() - top / 2 -
                    bottom / 2, this.paint);
        }

    }

    /**
     * Paints the key-area background, then each key as a filled rounded rectangle, a stroked
     * outline of the same shape, and a centered label. The paint's style is switched back to FILL
     * after each outline; without that, the next key's background would be drawn only as an
     * outline.
     */
    public void drawKeys(Canvas canvas, Paint paint) {
        this.paint.setColor(keyboardBgColor);
        canvas.drawRect(new RectF(0, candidateHeight, width, candidateHeight + keyAreaHeight), paint);
        int keyCount = keyLayout.keys.size();


        for (int i = 0; i < keyCount; i++) {
            KeyDefinition keyDef = keyLayout.keys.get(i);
            Rect rect = keyLayout.keyRects.get(i);
            boolean isMode = keyDef.function;
            paint.setColor(keyBgColor);
            RectF rectF = new RectF(rect);
            rectF.left += keyGapX;
            rectF.right -= keyGapX;
            rectF.top += keyGapY;
            rectF.bottom -= keyGapY;
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            paint.setColor(keyFrameColor);
            paint.setStyle(Paint.Style.STROKE);
            rectF = new RectF(rect);
            rectF.left += keyGapX;
            rectF.right -= keyGapX;
            rectF.top += keyGapY;
            rectF.bottom -= keyGapY;
            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            paint.setColor(keyTextColor);
            paint.setStyle(Paint.Style.FILL);

            if (keyLayout.keys.size() == keyCount) {

                // Chooses the label size: a single lowercase letter gets 1.2 times engTextSize, a
                // single uppercase letter or anything SystemHelper.isDigits accepts gets
                // engTextSize, and any other label, such as the two-character Chinese keys, gets
                // bigTextSize.
                boolean isAEng = keyDef.getLabel().matches("[a-z]");
                boolean isZEng = keyDef.getLabel().matches("[A-Z]");
                boolean isDigits = SystemHelper.isDigits(keyDef.getLabel());
                if (isAEng) {
                    paint.setTextSize((float) (engTextSize * 1.2));
                } else if (isZEng || isDigits) {
                    paint.setTextSize(engTextSize);
                } else {
                    paint.setTextSize(bigTextSize);
                }

                // Labels longer than five characters are drawn at 70% of the chosen size so they
                // fit in the key.
                if (keyDef.getLabel().length() > 5) {
                    paint.setTextSize((float) (paint.getTextSize() * 0.7));
                }
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setColor(keyTextColor);
                // Adding a third of the text size to the vertical center approximates a baseline
                // that centers the glyphs in the key.
                canvas.drawText(keyDef.getLabel(), (rect.left + rect.right) / 2, (rect.top + rect.bottom)
                                / 2 + paint.getTextSize() / 3,
                        paint);
            }
        }
    }

    /**
     * The order of steps matters: the paint must exist before initCandidates measures text, and
     * candidateHeight and candidateBaseHeight must be set before layoutKeys uses them as the top
     * of the first row. Colors must be loaded before initDefaultColors looks for the -1 sentinel.
     */
    public void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setAlpha(255);
        drawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        horizontalPadding = ScreenUtils.dip2px(getContext(), 3);
        keyGapX = ScreenUtils.dip2px(getContext(), 3);
        keyGapY = ScreenUtils.dip2px(getContext(), 4);
        // Both dimensions come from the display, not from the parent's measure specs, and
        // onMeasure reports exactly these values.
        width = (int)
                (ScreenUtils.getDisplayWidth(getContext()) - getResources().getDimension(R.dimen.margin_big) * 2);
        keyAreaHeight = (int) (ScreenUtils.getDisplayHeight(getContext()) * 0.25);
        candidateHeight = (int) getResources().getDimension(R.dimen.candview_hight_2);
        candidateBaseHeight = candidateHeight;
        cornerRadius = getResources().getDimension(R.dimen.corner_small);
        engTextSize = getResources().getDimension(R.dimen.key_eng_text_size);
        bigTextSize = getResources().getDimension(R.dimen.text_big);
        prefs = SharedPrefsUtils.getPreferences(getContext(), "ime_config_file");
        // -1 marks a color that has not been configured yet
        keyBgColor = (Integer) SharedPrefsUtils.getPreferenceValueFrom(prefs, "color_key_bg", -1);
        keyTextColor = (Integer) SharedPrefsUtils.getPreferenceValueFrom(prefs, "color_key_text", -1);
        keyboardBgColor = (Integer) SharedPrefsUtils.getPreferenceValueFrom(prefs, "color_keyboard_bg", -1);
        keyFrameColor = (Integer) SharedPrefsUtils.getPreferenceValueFrom(prefs, "color_key_frame", -1);
        candidateBgColor = (Integer) SharedPrefsUtils.getPreferenceValueFrom(prefs, "color_candidate_bg", -1);
        candidateTextColor = (Integer) SharedPrefsUtils.getPreferenceValueFrom(prefs, "color_candidate_text", -1);
        candidateSelectTextColor = (Integer) SharedPrefsUtils.getPreferenceValueFrom(prefs, "color_candidate_select_text", -1);
        candidateSelectTextBgColor = (Integer) SharedPrefsUtils.getPreferenceValueFrom(prefs, "color_candidate_select_text_bg", -1);
        initDefaultColors();
        layoutKeys();
        initCandidates();
    }

    /**
     * Replaces each color still equal to the -1 sentinel with its resource or platform default.
     * Colors that were read or set to any other value are left unchanged.
     */
    public final void initDefaultColors() {
        if (keyBgColor == -1) {
            keyBgColor = ContextCompat.getColor(getContext(), R.color.key_background_white);
        }
        if (keyTextColor == -1) {
            keyTextColor = ContextCompat.getColor(getContext(), R.color.black);
        }
        if (keyboardBgColor == -1) {
            keyboardBgColor = ContextCompat.getColor(getContext(), R.color.keyboard_background_white);
        }
        if (keyFrameColor == -1) {
            keyFrameColor = ContextCompat.getColor(getContext(), R.color.key_background_stroke_white);
        }
        if (candidateBgColor == -1) {
            candidateBgColor = ContextCompat.getColor(getContext(), R.color.candidate_background_white);
        }
        if (candidateTextColor == -1) {
            candidateTextColor = Color.BLACK;
        }
        if (candidateSelectTextColor == -1) {
            candidateSelectTextColor = ContextCompat.getColor(getContext(), R.color.white);
        }
        if (candidateSelectTextBgColor == -1) {
            candidateSelectTextBgColor = ContextCompat.getColor(getContext(), R.color.key_background_black_click);
        }
    }

    /**
     * Builds four sample candidates laid end to end from x=0. Each slot's width is the measured
     * text width plus candidate_word_margin. For example, text measuring 120 px with a 30 px
     * margin gives the slot [0,150), and the next slot starts at 150. Each slot spans from y=5 to
     * candidateHeight.
     */
    public final void initCandidates() {
        paint.setTextSize((int) getContext().getResources().getDimension(R.dimen.text_big_candidate_2));
        String[] temp =
                new String[]{"示例候选", "样例词语", "演示文本", "示例网络服务商"};

        int offset = 0;
        for (int iCandidate = 0; iCandidate < 4; ++iCandidate) {
            String text = temp[iCandidate];
            int textWidth =
                    (int) (paint.measureText(text)
                            + getContext().getResources().getDimension(R.dimen.candidate_word_margin));
            Rect rect = new Rect();
            rect.left = offset;
            rect.top = 5;
            offset += textWidth;
            rect.right = offset;
            rect.bottom = candidateHeight;

            CandidateWordBean word = new CandidateWordBean();
            word.index = iCandidate;
            word.rect = rect;
            word.text = text;
            word.textWidth = textWidth;
            candidates.add(word);
        }

    }

    /**
     * Lists the 28 keys in row order (10 + 9 + 9): QWERTY letters with their lowercase character
     * codes, a lock key with a hint opening the third row, and a delete key with code 67 closing
     * it. The order must match the rectangles that layoutKeys produces.
     */
    public LinkedList<KeyDefinition> createKeyList() {
        LinkedList<KeyDefinition> k = new LinkedList<>();
        k.add(KeyDefinition.createTextKey("Q", (int) 'q'));
        k.add(KeyDefinition.createTextKey("W", (int) 'w'));
        k.add(KeyDefinition.createTextKey("E", (int) 'e'));
        k.add(KeyDefinition.createTextKey("R", (int) 'r'));
        k.add(KeyDefinition.createTextKey("T", (int) 't'));
        k.add(KeyDefinition.createTextKey("Y", (int) 'y'));
        k.add(KeyDefinition.createTextKey("U", (int) 'u'));
        k.add(KeyDefinition.createTextKey("I", (int) 'i'));
        k.add(KeyDefinition.createTextKey("O", (int) 'o'));
        k.add(KeyDefinition.createTextKey("P", (int) 'p'));
        k.add(KeyDefinition.createTextKey("A", (int) 'a'));
        k.add(KeyDefinition.createTextKey("S", (int) 's'));
        k.add(KeyDefinition.createTextKey("D", (int) 'd'));
        k.add(KeyDefinition.createTextKey("F", (int) 'f'));
        k.add(KeyDefinition.createTextKey("G", (int) 'g'));
        k.add(KeyDefinition.createTextKey("H", (int) 'h'));
        k.add(KeyDefinition.createTextKey("J", (int) 'j'));
        k.add(KeyDefinition.createTextKey("K", (int) 'k'));
        k.add(KeyDefinition.createTextKey("L", (int) 'l'));
        k.add(KeyDefinition.createKeyWithHint("锁定", "大写锁定", 1003));
        k.add(KeyDefinition.createTextKey("Z", (int) 'z'));
        k.add(KeyDefinition.createTextKey("X", (int) 'x'));
        k.add(KeyDefinition.createTextKey("C", (int) 'c'));
        k.add(KeyDefinition.createTextKey("V", (int) 'v'));
        k.add(KeyDefinition.createTextKey("B", (int) 'b'));
        k.add(KeyDefinition.createTextKey("N", (int) 'n'));
        k.add(KeyDefinition.createTextKey("M", (int) 'm'));
        k.add(KeyDefinition.createTextKey("删除", 67));
        return k;
    }

    public int candidateBaseHeight;

    /**
     * Builds the rectangles in the same order as createKeyList. Row 1 has ten keys starting 3 dp
     * in, row 2 has nine keys shifted right by half a key, and row 3 has 1.5-width keys at both
     * ends with seven normal keys between. Each row is a third of keyAreaHeight.
     */
    public void layoutKeys() {
        LinkedList<KeyDefinition> keyDefinitions = createKeyList();
        keyLayout = new KeyDrawer();
        int keyCountPerLine = 10;
        // Worked example: width 1000 px and 3 dp = 9 px give keyWidth (1000-18)/10 = 98. Row 1
        // runs from 9 to 989, and row 2 starts at 49+9 = 58. Row 3 has wide keys of 147 px and
        // ends at 9+147+686+147 = 989, in line with row 1.
        int keyWidth = (width - 2 * ScreenUtils.dip2px(getContext(), 3)) / keyCountPerLine;

        int keyHeight = keyAreaHeight / 3;
        LinkedList<Rect> keyRects = keyLayout.getRects();
        Rect key = new Rect(ScreenUtils.dip2px(getContext(), 3), candidateBaseHeight,
                keyWidth + ScreenUtils.dip2px(getContext(), 3), candidateBaseHeight + keyHeight);
        keyRects.add(key);

        for (int i = 0; i < 9; i++) {
            Rect last = keyRects.getLast();
            key = new Rect(last.right, last.top, last.right + keyWidth, last.bottom);
            keyRects.add(key);
        }

        // second row is shifted right by half a key
        int offset = keyWidth / 2 + ScreenUtils.dip2px(getContext(), 3);
        Rect lastOneLine = keyRects.getLast();
        Rect rect = new Rect(offset
                , lastOneLine.bottom, offset + keyWidth,
                lastOneLine.bottom + keyHeight);

        keyRects.add(rect);

        for (int i = 0; i < 8; i++) {
            Rect last = keyRects.getLast();
            key = new Rect(last.right, last.top, last.right + keyWidth, last.bottom);
            keyRects.add(key);
        }

        offset = (int) (keyWidth * 1.5);

        // Row 3 takes its left edge from the first key of row 1 and its top from the bottom of row
        // 2.
        Rect lastSecondLineFirstKey = keyRects.get(0);
        Rect lastThirdLineFirstKey = keyRects.getLast();
        rect = new Rect(lastSecondLineFirstKey.left,
                lastThirdLineFirstKey.bottom, lastSecondLineFirstKey.left + offset,
                lastThirdLineFirstKey.bottom + keyHeight);
        keyRects.add(rect);

        for (int i = 0; i < 7; i++) {
            Rect last = keyRects.getLast();
            key = new Rect(last.right, last.top, last.right + keyWidth, last.bottom);
            keyRects.add(key);
        }

        Rect last = keyRects.getLast();
        key = new Rect(last.right, last.top, (int) (last.right + offset), last.bottom);
        keyRects.add(key);
        last = keyRects.getLast();

        //set keyDefinition
        for (int i = 0; i < keyRects.size(); i++) {
            keyDefinitions.set(i, keyDefinitions.get(i));
        }

        keyLayout.setRects(keyRects);
        keyLayout.setKeys(keyDefinitions);
    }

    /**
     * Writes the -1 sentinel rather than concrete defaults: saveColors runs before
     * initDefaultColors, so stored keys read back as unset on the next init. Only after that are
     * the in-memory fields restored to defaults for redrawing.
     */
    public void resetColors() {
        keyBgColor = -1;
        keyTextColor = -1;
        keyboardBgColor = -1;
        keyFrameColor = -1;
        candidateBgColor = -1;
        candidateTextColor = -1;
        candidateSelectTextBgColor = -1;
        candidateSelectTextColor = -1;
        saveColors();
        initDefaultColors();
        invalidate();
    }

    /**
     * Most colors are written only when they differ from their default; one equal to its default
     * is removed, so the keyboard falls back to the default (-1 when read). The candidate
     * background and the selected-text color are always written.
     */
    public void saveColors() {
        // Clears six of the eight keys first, so a color now equal to its default leaves no stored
        // value behind. apply() queues this removal ahead of the puts that follow.
        prefs.edit().remove("color_key_bg").remove("color_key_text").remove("color_keyboard_bg").remove("color_key_frame")
                .remove("color_candidate_text").remove("color_candidate_select_text_bg").apply();
        if (keyBgColor != ContextCompat.getColor(getContext(), R.color.key_background_white)) {
            SharedPrefsUtils.putPreferenceValueTo(prefs, "color_key_bg", keyBgColor);
        }
        if (keyTextColor != ContextCompat.getColor(getContext(), R.color.black)) {
            SharedPrefsUtils.putPreferenceValueTo(prefs, "color_key_text", keyTextColor);
        }
        if (keyboardBgColor != ContextCompat.getColor(getContext(), R.color.keyboard_background_white)) {
            SharedPrefsUtils.putPreferenceValueTo(prefs, "color_keyboard_bg", keyboardBgColor);
        }
        if (keyFrameColor != ContextCompat.getColor(getContext(), R.color.key_background_stroke_white)) {
            SharedPrefsUtils.putPreferenceValueTo(prefs, "color_key_frame", keyFrameColor);
        }
        SharedPrefsUtils.putPreferenceValueTo(prefs, "color_candidate_bg", candidateBgColor);
        if (candidateTextColor != Color.BLACK) {
            SharedPrefsUtils.putPreferenceValueTo(prefs, "color_candidate_text", candidateTextColor);
        }
        SharedPrefsUtils.putPreferenceValueTo(prefs, "color_candidate_select_text", candidateSelectTextColor);
        if (candidateSelectTextBgColor != ContextCompat.getColor(getContext(), R.color.key_background_black_click)) {
            SharedPrefsUtils.putPreferenceValueTo(prefs, "color_candidate_select_text_bg", candidateSelectTextBgColor);
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(drawFilter);

        drawCandidates(canvas, paint);
        drawKeys(canvas, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always asks for the fixed width and the candidate
        // band height plus the key area height.
        setMeasuredDimension(width, keyAreaHeight + candidateHeight);
    }

    public int keyBgColor;
    public int keyTextColor;
    public int keyboardBgColor;
    public int keyFrameColor;
    public int candidateBgColor;
    public int candidateTextColor;
    public int candidateSelectTextColor;
    public int candidateSelectTextBgColor;

    /**
     * Each setter only updates the in-memory color and schedules a redraw; the color reaches the
     * preferences only when saveColors is called.
     */
    public void setKeyBgColor(int keyBgColor) {
        this.keyBgColor = keyBgColor;
        invalidate();
    }

    public void setKeyTextColor(int keyTextColor) {
        this.keyTextColor = keyTextColor;
        invalidate();
    }

    public void setKeyboardBg(int keyboardBgColor) {
        this.keyboardBgColor = keyboardBgColor;
        invalidate();
    }

    public void setKeyFrameColor(int keyFrameColor) {
        this.keyFrameColor = keyFrameColor;
        invalidate();
    }

    public void setCandidateBgColor(int candidateBgColor) {
        this.candidateBgColor = candidateBgColor;
        invalidate();
    }

    public void setCandidateTextColor(int candidateTextColor) {
        this.candidateTextColor = candidateTextColor;
        invalidate();
    }

    public void setCandidateSelectTextColor(int candidateSelectTextColor) {
        this.candidateSelectTextColor = candidateSelectTextColor;
        invalidate();
    }

    public void setCandidateSelectTextBgColor(int candidateSelectTextBgColor) {
        this.candidateSelectTextBgColor = candidateSelectTextBgColor;
        invalidate();
    }
}
