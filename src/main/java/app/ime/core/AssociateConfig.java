package app.ime.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.accessibility.AccessibilityManager;

import com.sohu.inputmethod.sdk.base.BaseCommons;
import com.sohu.inputmethod.sdk.base.BaseInterfaceImpl;
import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

/**
 * Holds the input engine and its configuration from the settings ("ime_config_file", as
 * ImeSettings keeps them): English association and double pinyin. The engine is the same object
 * as ImeService.baseInterface.
 */
public class AssociateConfig {
    /** English association is on; refresh() reads it from the settings. */
    public static boolean enabled;
    /** How many syllable filter codes the 9-key strip asks the engine for. */
    public static final int SYLLABLE_CODE_COUNT = 30;

    private static AssociateConfig instance;
    private final Context context;
    private final BaseInterfaceImpl impl;

    private AssociateConfig(Context context) {
        this.context = context;
        this.impl = BaseInterfaceImpl.getInstance(context);
        refresh();
    }

    public static AssociateConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AssociateConfig(context);
        }
        return instance;
    }

    public BaseInterfaceImpl getImpl() {
        return impl;
    }

    public BaseInterfaceImpl getInterfaceImpl() {
        return impl;
    }

    public BaseInterfaceImpl getInputEngine() {
        return impl;
    }

    /** The engine's input state; its getComposing() is the text being composed. */
    public BaseInterfaceImpl getInputState() {
        return impl;
    }

    private SharedPreferences settings() {
        return SharedPrefsUtils.getPreferences(context, "ime_config_file");
    }

    private Object setting(int key, Object defValue) {
        return SharedPrefsUtils.getPreferenceValueFrom(settings(), context.getString(key), defValue);
    }

    /** Reads English association from the settings; runs on every settings change. */
    public void refresh() {
        enabled = (boolean) setting(R.string.pref_english_association, false);
        CandidateView.associationEnabled = enabled;
    }

    /**
     * Reads the settings again and gives the engine the double pinyin plan of 26-key pinyin: the
     * chosen plan when double pinyin is on, else "0". In the braille ways (5 and 6), which use plan
     * 2 whatever the setting, the plan is left alone. Double pinyin counts as on as ImeSettings
     * reports it: without a screen reader only when pref_double_pinyin_enable_true is false.
     */
    public void reload() {
        refresh();
        impl.reloadDictionaries();
        int way = (int) SharedPrefsUtils.getPreferenceValueFrom(settings(), "current_input_way", 2);
        if (way == 5 || way == 6) {
            return;
        }
        AccessibilityManager am = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        boolean screenReader = am != null && am.isTouchExplorationEnabled();
        boolean on = (screenReader || !(boolean) setting(R.string.pref_double_pinyin_enable_true, true))
                && (boolean) setting(R.string.pref_double_pinyin_enable, false);
        String plan = on ? (String) setting(R.string.pref_double_pinyin_plan, "2") : "0";
        impl.setCoreParameter(BaseCommons.CORE_SETTING_PARAM.CN_DOUBLE_INPUT, plan, BaseCommons.IME_MODE.PY_QWERTY);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isAssociationOpen() {
        return enabled;
    }

    /** The engine mode in use. */
    public BaseCommons.IME_MODE getCurrentScheme() {
        return impl.getCurrentIMEMode();
    }

    /** Sets the engine mode; the composition starts over. */
    public void setScheme(BaseCommons.IME_MODE scheme) {
        impl.setIMEMode(scheme);
    }

    public int getSyllableCodeCount() {
        return SYLLABLE_CODE_COUNT;
    }
}
