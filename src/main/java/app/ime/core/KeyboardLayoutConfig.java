/*
 * Holds the keyboard's layout metrics, colors and keyboard-type flags as static state shared
 * across the input method. initLayout fills nearly all of it from resources, preferences and
 * screen size, and it must run before anything reads these fields. It sets portrait and
 * screenWidth before it calls updateCandidateSize and updateKeyboardHeight, because both of those
 * read them. updateKeyboardType refreshes the 12-key, QWERTY and hardware-keyboard flags for a new
 * editor.
 */
package app.ime.core;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.inputmethod.EditorInfo;

import androidx.core.content.ContextCompat;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.DeviceUtils;
import com.wellelor.input_sogou.utlis.ScreenUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

public class KeyboardLayoutConfig {
    public static String keyboardStyle = "0";
    public static int candidateHeight;
    public static int keyboardHeight;
    public static int totalHeight;
    public static int keyboardArea;
    public static int screenWidth;
    public static boolean portrait;
    public static int screenHeight;
    public static int offsetY;
    public static int bigMargin;
    public static int smallMargin;
    public static int keyGap;
    public static int keyRowGap;
    public static int keyColumnGap;
    public static int keyboardSpan;
    public static float englishTextSize;
    public static float bigTextSize;
    public static float smallTextSize;
    public static float largeTextSize;
    public static float cornerRadius;
    public static boolean blackTheme;
    public static int keyClickColor;
    public static int keyBackgroundColor;
    public static int functionKeyBackgroundColor;
    public static int paddingTop;
    public static int paddingBottom;
    public static boolean is12Key;
    public static Configuration configuration;
    public static boolean isQwerty;
    public static int bottomInset;
    public static boolean hasHardKeyboard;
    public static int candidateTextSize;

    public static void updateKeyboardHeight(ImeService service) {
        int heightPercent;
        // Height is a percentage of the screen width. In portrait the default is 33, and a stored
        // value below 30 is replaced by 33. In landscape the default is 48, and a value below 45
        // is replaced by 48.
        if (portrait) {
            heightPercent = (int) SharedPrefsUtils.getPreferenceValue(service, "ime_config_file", service.getString(R.string.pref_keyboard_height_setting), 33);
            if (heightPercent < 30) heightPercent = 33;
        } else {
            heightPercent = (int) SharedPrefsUtils.getPreferenceValue(service, "ime_config_file", service.getString(R.string.pref_keyboard_height_landscape_setting), 48);
            if (heightPercent < 45) heightPercent = 48;
        }
        // For example, a width of 1080 at 33 percent gives 35640 / 100 = 356 pixels after integer
        // division.
        keyboardHeight = screenWidth * heightPercent / 100;
    }

    public static boolean hasHardwareKeyboard(EditorInfo editorInfo, Configuration configuration) {
        if (configuration == null || editorInfo == null) {
            return false;
        }
        boolean notExternalKeyboard = (configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO);
        // On the special-device list the keyboard counts as present whatever the configuration
        // says. The result also requires an editor that takes input, meaning an inputType other
        // than TYPE_NULL.
        if (isTabletDevice()) {
            notExternalKeyboard = true;
        }
        return notExternalKeyboard & editorInfo.inputType != EditorInfo.TYPE_NULL;
    }

    public static void updateCandidateSize(ImeService service) {
        int h1, h2;

        int i = R.dimen.text_big_candidate;
        // Preferences "0" to "2" each pick one dimension pair, and any other value picks the
        // fourth. The pairs apply only in portrait; landscape always uses the landscape bar height
        // and the base big-candidate text size.
        String preference = (String) SharedPrefsUtils.getPreferenceValue(service, "ime_config_file", service.getString(R.string.pref_candidate_height_setting), "1");
        if (preference.equals("0")) {
            h1 = R.dimen.candview_hight_3;
            h2 = R.dimen.text_big_candidate;
        } else if (preference.equals("1")) {
            h1 = R.dimen.candview_hight_2;
            h2 = R.dimen.text_big_candidate_2;
        } else if (preference.equals("2")) {
            h1 = R.dimen.candview_hight;
            h2 = R.dimen.text_big_candidate_3;
        } else {
            h1 = R.dimen.candview_hight_4;
            h2 = R.dimen.text_big_candidate_4;
        }
        candidateHeight = (int) service.getResources().getDimension(!portrait ? R.dimen.candview_hight_landscape : h1);
        candidateTextSize = (int) service.getResources().getDimension(portrait ? h2 : i);
    }

    public static void initLayout(ImeService service) {
        configuration = service.getResources().getConfiguration();
        portrait = configuration.orientation == Configuration.ORIENTATION_PORTRAIT;
        screenWidth = ScreenUtils.getScreenWidth(service);
        screenHeight = ScreenUtils.getScreenWidth(service); // every reader of screenHeight lays out a width
        smallMargin = service.getResources().getDimensionPixelSize(R.dimen.margin_small);
        updateCandidateSize(service);
        bigMargin = (int) service.getResources().getDimension(R.dimen.margin_big);
        // keyboardSpan, and keyboardArea below it, take the value just stored in screenHeight.
        keyboardSpan = screenHeight;
        updateKeyboardHeight(service);
        // This sum depends on updateCandidateSize and updateKeyboardHeight having run above.
        totalHeight = candidateHeight + keyboardHeight;
        keyboardArea = keyboardSpan;
        offsetY = 0;
        bottomInset = ScreenUtils.getBottomInset(service);
        keyGap = ScreenUtils.dp2px(service, 3.0f);
        // Row gaps are 3 dp in portrait and 2 dp in landscape; column gaps are 4 dp and 2 dp.
        keyRowGap = ScreenUtils.dp2px(service, !portrait ? 2.0f : 3.0f);
        keyColumnGap = ScreenUtils.dp2px(service, portrait ? 4.0f : 2.0f);
        englishTextSize = service.getResources().getDimension(R.dimen.key_eng_text_size);
        bigTextSize = service.getResources().getDimension(R.dimen.text_big);
        smallTextSize = service.getResources().getDimension(portrait ? R.dimen.text_12 : R.dimen.text_10);
        largeTextSize = service.getResources().getDimension(portrait ? R.dimen.text_19 : R.dimen.text_16);
        cornerRadius = service.getResources().getDimension(R.dimen.corner_small);
        // isBlackTheme reads configuration, which the first line of this method has just set.
        blackTheme = isBlackTheme(service);
        keyClickColor = ContextCompat.getColor(service, blackTheme ? R.color.key_background_black_click : R.color.key_background_white_click);
        keyBackgroundColor = ContextCompat.getColor(service, blackTheme ? R.color.key_background_black : R.color.key_background_white);
        functionKeyBackgroundColor = ContextCompat.getColor(service, R.color.key_function_background_white);
        // The device list or a 12-key keypad, as updateKeyboardType decides it.
        is12Key = isTabletDevice() || configuration.keyboard == Configuration.KEYBOARD_12KEY;
    }

    public static void updateKeyboardType(Context context, EditorInfo editorInfo) {
        Configuration configuration = context.getResources().getConfiguration();
        // On the special-device list only is12Key is forced, and isQwerty keeps its previous
        // value. KEYBOARD_12KEY also leaves isQwerty untouched, and other keyboard kinds set
        // isQwerty without clearing is12Key.
        if (isTabletDevice()) {
            is12Key = true;
        } else {
            switch (configuration.keyboard) {
                case Configuration.KEYBOARD_NOKEYS:
                    is12Key = false;
                    isQwerty = false;
                    break;
                case Configuration.KEYBOARD_12KEY:
                    is12Key = true;
                    break;
                default:
                    isQwerty = true;
                    break;
            }
        }
        hasHardKeyboard = hasHardwareKeyboard(editorInfo, configuration);
    }

    public static boolean isTabletDevice() {
        return DeviceUtils.isSpecialDevice();
    }

    /**
     * Preference "0" forces dark and "1" forces light. Any other value, including the default "2",
     * follows system night mode on Android 10 and later and is light before that. If initLayout
     * has not yet stored a configuration, the context's own configuration is used.
     */
    public static boolean isBlackTheme(Context context) {
        String preference = (String) SharedPrefsUtils.getPreferenceValue(context, "ime_config_file", context.getString(R.string.pref_color_style_setting), "2");
        if (preference.equals("0")) {
            return true;
        }
        if (preference.equals("1")) {
            return false;
        }
        boolean isNightMode = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (configuration == null) {
                configuration = context.getResources().getConfiguration();
            }
            // Only UI_MODE_NIGHT_NO counts as light, so an undefined night mode gives the dark
            // theme.
            if ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) != Configuration.UI_MODE_NIGHT_NO) {
                isNightMode = true;
            }
        }
        return isNightMode;
    }

    public static void setPaddingTop(int paddingTop) {
        KeyboardLayoutConfig.paddingTop = paddingTop;
    }

    public static void setPaddingBottom(int paddingBottom) {
        KeyboardLayoutConfig.paddingBottom = paddingBottom;
    }
}
