/*
 * One tab: a title, raw_select and raw_normal strings, a Rect, and its list of EmojiBean entries.
 */
package com.wellelor.input_sogou.bean;

import android.graphics.Rect;

import java.util.ArrayList;

public class EmojiTabBean {

    public String title;

    public String raw_select;

    public String raw_normal;

    public Rect rect;

    public ArrayList<EmojiBean> list;
}
