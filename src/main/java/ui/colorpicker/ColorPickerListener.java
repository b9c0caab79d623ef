/*
 * Color dialog callbacks keyed by dialog id: live changes, final selection.
 */
package ui.colorpicker;

import androidx.annotation.ColorInt;

public interface ColorPickerListener {
    void onColorSelected(int dialogId);

    void onColorChanged(int dialogId, @ColorInt int color);
}
