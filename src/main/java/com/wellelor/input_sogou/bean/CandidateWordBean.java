/*
 * Describes one candidate entry: index, text, drawText, des, an int textWidth, and its Rect and
 * RectF bounds.
 */
package com.wellelor.input_sogou.bean;

import android.graphics.Rect;
import android.graphics.RectF;

public class CandidateWordBean {

    public Rect rect;

    public int index;

    public String text;

    public String drawText;

    public String des;

    public int textWidth;

    public RectF roundPaddingRect;

}
