/*
 * Serializable grouping of an icon Rect, a separate touch Rect and an attached RotorBean.
 */
package com.wellelor.input_sogou.bean;

import android.graphics.Rect;

import java.io.Serializable;

public class CandidateToolBarBean implements Serializable {

    public Rect iconRect;

    public Rect touchRect;

    public RotorBean bean;

}
