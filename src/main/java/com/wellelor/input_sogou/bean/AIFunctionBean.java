/*
 * Plain mutable holder for one item: display strings, an int type and value, flags, a RectF, and a
 * nested follow-up item of the same class.
 */
package com.wellelor.input_sogou.bean;

import android.graphics.RectF;

public class AIFunctionBean {

    public String itemName;

    public String drawText;

    public String remark;

    public int type;

    public int value;

    public  String questionTerm;

    public AIFunctionBean secondQuestion;

    public boolean isSecond;

    public boolean remarkEnable;

    public boolean isSelectItem;

    public RectF rect;

}
