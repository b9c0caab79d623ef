/*
 * Shows the standard preference row with a SeekBar stacked under it and stores one int. The
 * constructor reads the maximum, and the framework calls onGetDefaultValue before
 * onSetInitialValue, so defaultValue is already set when the initial value is chosen. Each bind
 * sets the bar from the stored value. A user drag passes through the change listener and is then
 * stored.
 */
package com.wellelor.input_sogou.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * 拖动条设置项：保存 0..max 的整数。max 取 android:max（默认 100），初值取 android:defaultValue。
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
    public int defaultValue;
    public int maxValue;
    public int value;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.preferenceStyle);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attribute array holds only android.R.attr.max, so index 0 below refers to it.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        maxValue = a.getInt(0, 100);
        a.recycle();
    }

    public int getMaxValue() {
        return maxValue;
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        defaultValue = a.getInt(index, 0);
        return defaultValue;
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object def) {
        if (restorePersistedValue) {
            // defaultValue stays 0 when the XML gives no android:defaultValue, because
            // onGetDefaultValue is then not called.
            value = getPersistedInt(defaultValue);
        } else {
            value = def == null ? defaultValue : (Integer) def;
            // The first value is written at once, so later reads find it stored.
            persistInt(value);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The stock title/summary view comes first. The bar gets android.R.id.progress so that
        // onBindView can find it again in recycled rows.
        layout.addView(super.onCreateView(parent));
        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setId(android.R.id.progress);
        layout.addView(seekBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        SeekBar seekBar = (SeekBar) view.findViewById(android.R.id.progress);
        // The listener is detached while max and progress are set, so the values set during
        // binding do not reach onProgressChanged.
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setMax(maxValue);
        // The in-memory value serves as the fallback when nothing is stored yet.
        seekBar.setProgress(getPersistedInt(value));
        seekBar.setContentDescription(getTitle());
        seekBar.setEnabled(isEnabled());
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags to a new value count. callChangeListener lets an
        // OnPreferenceChangeListener refuse the value, and a refused value is neither kept nor
        // stored.
        if (fromUser && progress != value && callChangeListener(progress)) {
            value = progress;
            persistInt(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
