/*
 * Fixed color picker build facts: library package name, build type, debug disabled.
 */
package ui.colorpicker;

/**
 * Constants used by the ColorPicker
 */
public final class ColorPickerConstants {

    public static final String LIBRARY_PACKAGE = "com.jaredrummler.android.colorpicker";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG_MODE = false;
}
