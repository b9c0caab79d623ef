/*
 * Draws a circular pick-wheel over the input method and turns touch or hover gestures into
 * choosing one of its items. setRotorBeans loads the items and sizes the wheel. A press or
 * hover-enter (or centerRotor) fixes the center, builds one slice path and hit region per item,
 * and switches drawing on. Moves inside the ring set focusIndex to the slice under the finger,
 * with sound feedback and a spoken name from onDraw, while moves into the hub or outside clear
 * focus. Lifting or hover-exit posts a delayed message whose handler reports the focused item or a
 * cancel to the RotorListener and wipes the canvas, so setRotorBeans must run before any gesture.
 */
package com.wellelor.input_sogou.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.core.content.ContextCompat;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.RotorBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.DeviceUtils;
import com.wellelor.input_sogou.utlis.ScreenUtils;

import java.util.ArrayList;

import app.ime.core.KeyboardLayoutConfig;
import feedback.FeedbackManager;
import app.ime.input2.KeySpeechHelper;
import ime.RotorUtils;

public class RotorView extends View {
    public int centerX;
    public int centerY;
    public int circumference;
    /**
     * Slice currently focused, or -1 for none; -1 at release time means the gesture is reported as
     * a cancel.
     */
    public int focusIndex;
    /**
     * Last slice matched by findSegmentAt, reset to -1 by clearDrawing and centerRotor.
     */
    public int hitIndex;
    /**
     * Degrees per slice, 360 / rotorCount; for example 8 items give 45.
     */
    public float anglePerItem;
    public int highlightColor;
    public int rotorCount;
    public int ringColor;
    public int screenHeight;
    public int screenWidth;
    public Handler handler;
    /**
     * Canvas from the most recent onDraw, reused by the draw helpers and clearDrawing outside
     * onDraw; null until the first draw.
     */
    public Canvas canvas;
    public ImeService service;
    public Paint paint;
    /**
     * Square bounding box of the outer circle at the current center, used for slice arcs and as
     * the clip for hit regions.
     */
    public RectF touchRect;
    public int innerRadius;
    public int radius;
    public int textColor;
    public int textSize;
    /**
     * Outer-rim point where each slice starts, at angle i * anglePerItem; pointYs holds the
     * matching y values.
     */
    public ArrayList<Float> pointXs;
    public ArrayList<Float> pointYs;
    /**
     * One hit-test region per slice, indexed like beans.
     */
    public ArrayList<Region> regions;
    /**
     * One slice outline per item, filled by drawHighlight.
     */
    public ArrayList<Path> paths;
    public ArrayList<RotorBean> beans;
    public RotorListener listener;
    private static final int MSG_RELEASE = 0;

    public interface RotorListener {
        void onItemSelected(RotorBean bean);

        void onRotorCancel();

        void onRotorOpen();
    }

    public RotorView(ImeService ime) {
        super(ime);
        this.hitIndex = -1;
        this.focusIndex = -1;
        this.active = false;
        this.cancelPending = false;
        this.pointXs = new ArrayList();
        this.pointYs = new ArrayList();
        this.regions = new ArrayList();
        this.paths = new ArrayList();
        this.beans = new ArrayList<>();
        this.handler = new Handler() {
            @Override // android.os.Handler
            public void handleMessage(Message msg) {
                // Message 0 is MSG_RELEASE: turn drawing off, then report the focused item if it
                // is in range or a cancel if focus is -1; the canvas is cleared only when a
                // listener is set.
                if (msg.what == 0) {
                    RotorView.this.active = false;
                    if (RotorView.this.listener != null) {
                        if (RotorView.this.focusIndex >= 0 && RotorView.this.focusIndex < RotorView.this.rotorCount) {
                            RotorView.this.listener.onItemSelected(RotorView.this.beans.get(RotorView.this.focusIndex));
                        }
                        if (RotorView.this.focusIndex == -1) {
                            RotorView.this.listener.onRotorCancel();
                        }
                        RotorView.this.clearDrawing();
                    }
                }
                super.handleMessage(msg);
            }
        };
        this.service = ime;
        // The theme chooses text and highlight colors once, at construction.
        this.textColor = ContextCompat.getColor(getContext(), KeyboardLayoutConfig.blackTheme ? R.color.white : R.color.color_c1);
        this.ringColor = ContextCompat.getColor(getContext(), R.color.color_c2);
        this.highlightColor = ContextCompat.getColor(getContext(), KeyboardLayoutConfig.blackTheme ? R.color.color_c4 : R.color.color_c3);
        this.screenHeight = ScreenUtils.getScreenHeight(this.service);
        this.screenWidth = ScreenUtils.getScreenWidth(this.service);
    }

    /**
     * The 100 ms delay lets a new press or hover-enter remove this pending message in
     * onTouchEvent, so a quick re-touch keeps the wheel open instead of closing it.
     */
    public void scheduleRelease() {
        Message msg = new Message();
        msg.what = MSG_RELEASE;
        this.handler.sendMessageDelayed(msg, 100L);
    }

    /**
     * CLEAR mode erases the whole last canvas; because active is already false when the handler
     * calls this, the invalidate leads to an onDraw that draws nothing. Any exception, such as no
     * canvas yet, is swallowed.
     */
    public void clearDrawing() {
        try {
            Paint clearPaint = new Paint();
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            this.canvas.drawPaint(clearPaint);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            this.hitIndex = -1;
            invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * Set on every focused draw; a later unfocused draw announces the cancel once and clears it.
     */
    public boolean cancelPending;
    public boolean active;
    public final int startIndex = 0;

    public int getRotorCount() {
        return this.rotorCount;
    }

    /**
     * For each slice i, builds the triangle from the center to the rim points at angles i*a and
     * (i+1)*a, converting degrees to radians, with the last slice wrapping back to angle 0. With 4
     * items, a = 90 and slice 3 runs from 270 to 0 degrees. The arc is appended after the path is
     * stored, and it is the same object, so both the stored path and the region include the curved
     * edge. Angles grow clockwise on screen because y grows downward.
     */
    public final void buildSegments() {
        float chordStartX;
        float chordStartY;
        this.pointXs.clear();
        this.pointYs.clear();
        this.regions.clear();
        this.paths.clear();
        for (int i = 0; i < this.rotorCount; i++) {
            float chordStartX2 = (float) (this.centerX + (this.radius * Math.cos((this.anglePerItem * 0.017453292519943295d) * i)));
            float chordStartY2 = (float) (this.centerY + (this.radius * Math.sin((this.anglePerItem * 0.017453292519943295d) * i)));
            this.pointXs.add(Float.valueOf(chordStartX2));
            this.pointYs.add(Float.valueOf(chordStartY2));
            Path seg = new Path();
            seg.moveTo(this.centerX, this.centerY);
            if (i == this.rotorCount - 1) {
                chordStartX = (float) (this.centerX + (this.radius * Math.cos((this.anglePerItem * 0.017453292519943295d) * 0.0d)));
                chordStartY = (float) (this.centerY + (this.radius * Math.sin((this.anglePerItem * 0.017453292519943295d) * 0.0d)));
            } else {
                chordStartX = (float) (this.centerX + (this.radius * Math.cos((this.anglePerItem * 0.017453292519943295d) * (i + 1))));
                chordStartY = (float) (this.centerY + (this.radius * Math.sin((this.anglePerItem * 0.017453292519943295d) * (i + 1))));
            }
            seg.lineTo(chordStartX2, chordStartY2);
            seg.lineTo(chordStartX, chordStartY);
            seg.close();
            this.paths.add(seg);
            seg.addArc(this.touchRect, this.anglePerItem * i, this.anglePerItem);
            Region region = new Region();
            // The region is clipped to touchRect rounded to whole pixels.
            region.setPath(seg, new Region((int) this.touchRect.left, (int) this.touchRect.top, (int) this.touchRect.right, (int) this.touchRect.bottom));
            this.regions.add(region);
        }
    }

    /**
     * Draws with whatever color the caller set on paint; onDraw sets ringColor first.
     */
    public final void drawSpokes() {
        this.paint.setStrokeWidth(5.0f);
        for (int i = 0; i < this.rotorCount; i++) {
            this.canvas.drawLine(this.centerX, this.centerY, this.pointXs.get(i).floatValue(), this.pointYs.get(i).floatValue(), this.paint);
        }
    }

    /**
     * Fills the slice triangle, then appends its arc and fills again so the curved edge between
     * chord and rim is also colored.
     */
    public final void drawHighlight(int index, int color) {
        this.paint.setStrokeWidth(5.0f);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(color);
        this.canvas.drawPath(this.paths.get(index), this.paint);
        Path p = this.paths.get(index);
        p.addArc(this.touchRect, this.anglePerItem * index, this.anglePerItem);
        this.canvas.drawPath(this.paths.get(index), this.paint);
    }

    /**
     * Above 8 items, labels run outward along the line from the center to the middle angle of each
     * slice, starting innerRadius + 10 along it. The limit is (radius - innerRadius) / textSize
     * characters; with radius 530, innerRadius 212 and size 45 that is 7, so longer names become 6
     * characters plus an ellipsis.
     */
    public final void drawLabels() {
        this.paint.setTypeface(Typeface.DEFAULT);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(1.0f);
        if (this.rotorCount > 8) {
            this.textSize = DeviceUtils.isSpecialDevice() ? 18 : this.rotorCount > 20 ? 30 : 45;
            for (int i = 0; i < this.rotorCount; i++) {
                this.paint.setColor(this.focusIndex == i ? -1 : this.textColor);
                float sx = (float) (this.centerX + (this.radius * Math.cos(((i * this.anglePerItem) + (this.anglePerItem / 2.0f)) * 0.017453292519943295d)));
                float sy = (float) (this.centerY + (this.radius * Math.sin(((i * this.anglePerItem) + (this.anglePerItem / 2.0f)) * 0.017453292519943295d)));
                Path path = new Path();
                path.moveTo(this.centerX, this.centerY);
                path.lineTo(sx, sy);
                String txt = this.beans.get(i).itemName;
                int maxlen = (this.radius - this.innerRadius) / this.textSize;
                if (txt.length() > maxlen) {
                    txt = txt.substring(0, maxlen - 1) + "\u2026".toString();
                }
                this.paint.setTextSize(this.textSize);
                this.canvas.drawTextOnPath(txt, path, this.innerRadius + 10, this.textSize / 2, this.paint);
            }
            return;
        }
        // For 8 or fewer items, labels follow each slice's arc instead.
        if (DeviceUtils.isSpecialDevice()) {
            this.textSize = 25;
        } else {
            this.textSize = 35;
        }
        // Text grows by 15% of the base per item below 9; a base of 35 with 4 items gives 35 +
        // 5*0.15*35 = 61. The offset from the arc for 4 items is 50 + 4 + 15 = 69.
        this.textSize = (int) (this.textSize + ((9 - this.rotorCount) * 0.15d * this.textSize));
        int pathYoffset = 50 + this.rotorCount + ((9 - this.rotorCount) * 3);
        for (int i2 = 0; i2 < this.rotorCount; i2++) {
            this.paint.setColor(this.focusIndex == i2 ? -1 : this.textColor);
            this.paint.setStrokeWidth(1.0f);
            Path path2 = new Path();
            path2.addArc(this.touchRect, this.anglePerItem * i2, this.anglePerItem);
            String txt2 = this.beans.get(i2).itemName;
            this.paint.setTextSize(this.textSize);
            // Arc length per slice, with each character estimated as textSize wide. With
            // circumference 3330 and 4 items, 832 is available; a 5-character name at size 61
            // takes 305 and starts (832 - 305) / 2 + 30 = 293 along the arc.
            int availableLen = this.circumference / this.rotorCount;
            int txtLen = txt2.length() * this.textSize;
            if (txtLen < availableLen) {
                this.paint.setStyle(Paint.Style.FILL);
                int center = (availableLen - txtLen) / 2;
                this.canvas.drawTextOnPath(txt2, path2, center + (this.textSize / 2), pathYoffset, this.paint);
            } else {
                // Names that do not fit are cut to availableLen / textSize characters, the last
                // replaced by an ellipsis.
                int maxlen2 = availableLen / this.textSize;
                if (txt2.length() > maxlen2) {
                    txt2 = txt2.substring(0, maxlen2 - 1) + "\u2026".toString();
                }
                this.paint.setStyle(Paint.Style.FILL);
                this.canvas.drawTextOnPath(txt2, path2, this.textSize, pathYoffset, this.paint);
            }
        }
    }

    /**
     * Plain Euclidean distance from the current wheel center.
     */
    public final float distanceFromCenter(int tx, int ty) {
        return (float) Math.sqrt(((this.centerX - tx) * (this.centerX - tx)) + ((this.centerY - ty) * (this.centerY - ty)));
    }

    /**
     * Returns the first slice whose region holds the point and records it in hitIndex; on no match
     * hitIndex keeps its old value.
     */
    public final int findSegmentAt(int tx, int ty) {
        for (int i = 0; i < this.rotorCount; i++) {
            if (this.regions.get(i).contains(tx, ty)) {
                this.hitIndex = i;
                return i;
            }
        }
        return -1;
    }

    public boolean isActive() {
        return this.active;
    }

    public final void announce(String text) {
        KeySpeechHelper.speakText(this.service, text, 0);
    }

    /**
     * Inactive means nothing is drawn. Focused: background disc, spokes, highlighted slice,
     * labels, ring outlines and a filled hub with the item name. Unfocused: a plain hub with the
     * title. The focused name is spoken on every focused redraw, so move handling invalidates in
     * the ring only when the slice changes.
     */
    @Override // android.view.View
    public void onDraw(Canvas c) {
        super.onDraw(c);
        this.canvas = c;
        if (!this.active) {
            return;
        }
        this.paint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.paint.setStrokeWidth(4.0f);
        if (this.focusIndex != -1) {
            this.cancelPending = true;
            this.paint.setColor(KeyboardLayoutConfig.blackTheme ? KeyboardLayoutConfig.keyBackgroundColor : -1);
            c.drawCircle(this.centerX, this.centerY, this.radius, this.paint);
            this.paint.setColor(this.ringColor);
            drawSpokes();
            drawHighlight(this.focusIndex, this.highlightColor);
            drawLabels();
            String focusText = this.beans.get(this.focusIndex).itemName;
            announce(focusText);
            this.paint.setColor(this.ringColor);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(20.0f);
            c.drawCircle(this.centerX, this.centerY, this.innerRadius, this.paint);
            this.paint.setStrokeWidth(10.0f);
            c.drawCircle(this.centerX, this.centerY, this.radius, this.paint);
            this.paint.setStrokeWidth(1.0f);
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(this.highlightColor);
            c.drawCircle(this.centerX, this.centerY, this.innerRadius, this.paint);
            this.paint.setColor(-1);
            this.paint.setStrokeWidth(4.0f);
            if (this.focusIndex < this.rotorCount) {
                String disp = this.beans.get(this.focusIndex).itemName;
                // Names of up to 2 characters use (2*innerRadius - 50) / 4, for example (424 - 50)
                // / 4 = 93; longer ones use 2*innerRadius / length, so 6 characters at innerRadius
                // 212 give 70. x centers the text, treating each character as fontSize wide.
                int fontSize = disp.length() <= 2 ? ((this.innerRadius * 2) - 50) / 4 : (this.innerRadius * 2) / disp.length();
                this.paint.setTextSize(fontSize);
                int textWidthPx = disp.length();
                int x = this.centerX - ((fontSize * textWidthPx) / 2);
                int y = this.centerY + (fontSize / 2);
                c.drawText(disp, x, y, this.paint);
            } else {
                String disp2 = this.service.getString(R.string.rotor_title);
                int fontSize2 = ((this.innerRadius * 2) - 50) / 4;
                this.paint.setTextSize(fontSize2 - 10);
                int textWidthPx2 = disp2.length();
                int x2 = this.centerX - ((fontSize2 * textWidthPx2) / 2);
                int y2 = this.centerY + (fontSize2 / 2);
                c.drawText(disp2, x2, y2, this.paint);
            }
        } else {
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setColor(-7829368);
            this.paint.setStrokeWidth(4.0f);
            c.drawCircle(this.centerX, this.centerY, this.innerRadius, this.paint);
            this.paint.setColor(-1);
            this.paint.setStrokeWidth(4.0f);
            String disp3 = this.service.getString(R.string.rotor_title);
            int fontSize3 = ((this.innerRadius * 2) - 50) / 4;
            this.paint.setTextSize(fontSize3);
            int textWidthPx3 = disp3.length();
            int x3 = this.centerX - ((fontSize3 * textWidthPx3) / 2);
            int y3 = this.centerY + (fontSize3 / 2);
            c.drawText(disp3, x3, y3, this.paint);
            // The cancel is spoken only if a focused draw happened since the last unfocused one.
            if (this.cancelPending) {
                announce(this.service.getString(R.string.cannel));
            }
            this.cancelPending = false;
        }
    }

    @Override // android.view.View
    public boolean onHoverEvent(MotionEvent ev) {
        // Hover events go through the same handling, so exploring by touch with accessibility
        // drives the wheel like direct touch.
        return onTouchEvent(ev);
    }

    @Override // android.view.View
    public boolean onTouchEvent(MotionEvent ev) {
        int ty = (int) ev.getY();
        int tx = (int) ev.getX();
        switch (ev.getAction()) {
            // ACTION_DOWN (0) and ACTION_HOVER_ENTER (9) cancel any pending release and re-center
            // the wheel at the finger; radius must already be set by setRotorBeans.
            case 0:
            case 9:
                if (this.handler.hasMessages(0)) {
                    this.handler.removeMessages(0);
                }
                this.active = true;
                this.centerX = tx;
                this.centerY = ty;
                this.touchRect = new RectF(this.centerX - this.radius, this.centerY - this.radius, this.centerX + this.radius, this.centerY + this.radius);
                buildSegments();
                invalidate();
                break;
            // ACTION_UP starts the delayed release.
            case 1:
                scheduleRelease();
                break;
            // ACTION_MOVE (2) and ACTION_HOVER_MOVE (7) sort the point into three zones: hub, ring
            // and outside.
            case 2:
            case 7:
                // Entering the hub from a focused slice speaks the cancel and plays feedback 13 at
                // once, and clears cancelPending so onDraw does not speak it again.
                if (isInsideCenter(tx, ty)) {
                    if (this.focusIndex >= 0 && this.focusIndex < this.rotorCount) {
                        if (this.cancelPending) {
                            announce(this.service.getString(R.string.cannel));
                            FeedbackManager.getInstance(this.service).play(13);
                        }
                        this.cancelPending = false;
                    }
                    this.focusIndex = -1;
                    invalidate();
                } else if (isInsideRing(tx, ty)) {
                    // Sound 12 plays when focus moves to a different slice. Focus becomes
                    // hitIndex: the slice just found, or the last slice hit when no region
                    // matches.
                    int idx = findSegmentAt(tx, ty);
                    if (this.focusIndex != idx) {
                        if (this.focusIndex != this.hitIndex) {
                            FeedbackManager.getInstance(this.service).play(12);
                        }
                        this.focusIndex = this.hitIndex;
                        // 128 = TYPE_VIEW_HOVER_ENTER
                        AccessibilityEvent obtain = AccessibilityEvent.obtain(128);
                        invalidate();
                    }
                } else {
                    // Leaving the wheel from a focused slice plays sound 13; the next onDraw
                    // speaks the cancel through cancelPending.
                    if (this.focusIndex != -1) {
                        FeedbackManager.getInstance(this.service).play(13);
                    }
                    this.focusIndex = -1;
                    invalidate();
                }
                break;
            // ACTION_HOVER_EXIT (10) also starts the delayed release.
            case 10:
                scheduleRelease();
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Radius comes from the smaller screen side less a 20-pixel margin: 1080 by 2340 gives radius
     * 530, circumference 3330 and hub radius 212. A new Paint is made on each call.
     */
    public void computeSizes() {
        int screenSize = Math.min(this.screenWidth, this.screenHeight);
        this.radius = (screenSize - 20) / 2;
        this.circumference = (int) ((this.radius << 1) * 3.141592653589793d);
        this.innerRadius = (int) (this.radius / 2.5d);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
    }

    /**
     * Opens the wheel at screen center without a touch, with no focus and any pending release
     * removed.
     */
    public void centerRotor() {
        if (this.handler.hasMessages(0)) {
            this.handler.removeMessages(0);
        }
        this.focusIndex = -1;
        this.hitIndex = -1;
        this.centerX = this.screenWidth / 2;
        this.centerY = this.screenHeight / 2;
        this.touchRect = new RectF(this.centerX - this.radius, this.centerY - this.radius, this.centerX + this.radius, this.centerY + this.radius);
        buildSegments();
        this.active = true;
        invalidate();
    }

    public final boolean isInsideRing(int tx, int ty) {
        // True also inside the hub, which is why onTouchEvent checks isInsideCenter first.
        return distanceFromCenter(tx, ty) < ((float) this.radius);
    }

    public final boolean isInsideCenter(int tx, int ty) {
        return distanceFromCenter(tx, ty) < ((float) this.innerRadius);
    }

    /**
     * Both setters store the same single listener; the later call replaces the earlier one.
     */
    public void setOnRotorUp(RotorListener listener) {
        this.listener = listener;
    }

    public void setOnRotorUpListener(RotorListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the items, refreshes their names through RotorUtils, then derives the slice angle and
     * sizes. An empty list gives rotorCount 0 and an infinite float angle, and the per-slice loops
     * then do nothing.
     */
    public void setRotorBeans(ArrayList<RotorBean> items) {
        this.beans.clear();
        this.beans.addAll(items);
        this.rotorCount = items.size();
        RotorUtils.refreshItemNames(this.service, this.beans);
        this.anglePerItem = 360.0f / this.rotorCount;
        computeSizes();
    }

    /**
     * Sets focus and hit index with no range check; onDraw reads beans at this index while the
     * wheel is active.
     */
    public void setSelectedIndex(int index) {
        this.hitIndex = index;
        this.focusIndex = index;
        invalidate();
    }
}
