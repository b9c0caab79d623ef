/*
 * Builds three equal-width, clickable TextView segments in the constructor and keeps the chosen
 * one in selectedIndex. A tap calls select, which sets every child's selected state and then
 * notifies the listener. The text colour state list and background drawable show that state, so
 * the view needs no drawing code of its own.
 */
package com.wellelor.input_sogou.clip.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellelor.input_sogou.R;

/**
 * Three-segment tab bar of the clipboard manager: 0 local history, 1 cloud clipboard, 2 cloud
 * favourites. Tapping another segment selects it and reports its index.
 */
public class SwitchButton extends LinearLayout {

    public interface OnChangeListener {
        void onChange(int index);
    }

    public OnChangeListener onChangeListener;
    public int selectedIndex = 0;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // The array order fixes the indices: child i of this layout is segment i, which select
        // relies on when it compares i with index.
        int[] titles = {R.string.clip_tab_local, R.string.clip_tab_cloud, R.string.clip_tab_favorite};
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView segment = new TextView(context);
            segment.setText(titles[i]);
            segment.setGravity(Gravity.CENTER);
            segment.setTextColor(context.getColorStateList(R.color.clip_tab_text));
            segment.setBackgroundResource(R.drawable.clip_tab_bg);
            segment.setPadding(0, 24, 0, 24);
            segment.setClickable(true);
            // Only segment 0 starts selected, since selectedIndex is still 0 while the constructor
            // runs.
            segment.setSelected(i == selectedIndex);
            segment.setOnClickListener(v -> select(index));
            // Width 0 with weight 1 for each child splits the row into three equal parts.
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.onChangeListener = listener;
    }

    public void select(int index) {
        // Selecting the segment already chosen does nothing, and the listener is not called.
        if (index == selectedIndex) {
            return;
        }
        // An index outside 0 to 2 is still stored and reported, and the loop below then leaves no
        // segment selected.
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
        // The listener is optional; with none set, the selection still changes without notice.
        if (onChangeListener != null) {
            onChangeListener.onChange(index);
        }
    }
}
