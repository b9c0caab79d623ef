/*
 * Groups an int mode, a touch Rect, an int bitmapRes and a title.
 */
package com.wellelor.input_sogou.bean;

import android.graphics.Rect;

public class KeyboardSelectBean {

    public int mode;

    public Rect touchRect;

    public int bitmapRes;

    public String title;
}
