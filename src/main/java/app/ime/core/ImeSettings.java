/*
 * Holds the input method's keyboard settings, read from the "ime_config_file" preferences through
 * SharedPrefsUtils. One instance is shared, built from the first ImeService passed in. A few flags
 * are cached in public fields at construction. onSharedPreferenceChanged keeps them current, but
 * it only runs after registerPreferenceListener; every other getter reads the store on each call.
 * Each change also refreshes AssociateConfig and passes sound, vibration, gesture or layout
 * changes to their owners, then rebuilds KeyboardLayoutConfig and reloads the editor panel config.
 * Custom phrases are a list parsed from JSON and loaded lazily.
 */
package app.ime.core;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.CustomPhrasesBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.DeviceUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import feedback.FeedbackManager;
import app.ime.sound.FeedbackHelper;

/**
 * 输入法设置项
 */

public class ImeSettings implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Shared instance; set on the first getInstance call and never reset in this class.
     */
    public static ImeSettings instance;
    /**
     * Cached full-touch candidate commit flag, default false; refreshed only while the change
     * listener is registered.
     */
    public boolean fullTouchCandidateCommit;
    /**
     * Widens the gesture zone of TouchGestureHandler to the whole keyboard window, candidate strip
     * included. No setting turns it on.
     */
    public boolean keyboardMapView;
    public ImeService imeService;
    public SharedPreferences preferences;
    /**
     * Cached toolbar flag, default true; onSharedPreferenceChanged re-reads it when the toolbar
     * key changes.
     */
    public boolean toolbarEnabled;
    /**
     * Parsed custom phrases; loadCustomPhrases clears it before adding, so a reload never
     * duplicates entries.
     */
    public ArrayList<CustomPhrasesBean> customPhrases = new ArrayList<>();
    /**
     * Cached enter-runs-shortcut-send flag, default true, updated from the store when its key
     * changes.
     */
    public boolean pressEnterRunsShortcutSend;
    /**
     * Cached audio focus flag, default false, updated from the store when its key changes.
     */
    public boolean audioFocusEnabled;

    /**
     * The preference file is opened first because getPreference reads from preferences; each
     * cached flag takes its default when its key is absent.
     */
    public ImeSettings(ImeService mImeService) {
        //键盘设置
        preferences = SharedPrefsUtils.getPreferences(mImeService, "ime_config_file");
        imeService = mImeService;
        fullTouchCandidateCommit = (boolean) getPreference(imeService.getString(R.string.pref_full_touch_candidate_commit), false);
        toolbarEnabled = (boolean) getPreference(mImeService.getString(R.string.pref_toolbar_enable), true);
        pressEnterRunsShortcutSend = (boolean) getPreference(mImeService.getString(R.string.press_enter_run_shortcut_send), true);
        audioFocusEnabled = (boolean) getPreference(mImeService.getString(R.string.audio_focus_enable), false);
    }

    /**
     * Not synchronized; once an instance exists, later arguments are ignored, so every method uses
     * the ImeService from the first call.
     */
    public static ImeSettings getInstance(ImeService mImeService) {
        if (instance == null) {
            instance = new ImeSettings(mImeService);
        }
        return instance;
    }

    /**
     * 注册首选项监听
     */
    public void registerPreferenceListener() {
        // Without this registration the cached fields keep their construction-time values.
        if (preferences != null) {
            preferences.registerOnSharedPreferenceChangeListener(this);
        }
    }

    public void unregisterPreferenceListener() {
        if (preferences != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    /**
     * Single read path for every getter; callers cast the result, so defValue must match the
     * stored value's type or the cast fails.
     */
    public Object getPreference(String name, Object defValue) {
        return SharedPrefsUtils.getPreferenceValueFrom(preferences, name, defValue);
    }


    public void setCurrentInputWay(int value) {
        SharedPrefsUtils.putPreferenceValueTo(preferences, "current_input_way", value);
    }

    public void setDoublePinyinEnabled(boolean enabled) {
        SharedPrefsUtils.putPreferenceValueTo(preferences, imeService.getString(R.string.pref_double_pinyin_enable), enabled);
    }

    public void setEnglishAssociation(boolean enabled) {
        SharedPrefsUtils.putPreferenceValueTo(preferences, imeService.getString(R.string.pref_english_association), enabled);
    }

    /**
     * -1 is returned for every color here when nothing is stored.
     */
    public int getKeyboardBgColor() {
        //键盘背景颜色
        return (int) getPreference("color_keyboard_bg", -1);
    }

    public int getCandidateBgColor() {
        //候选背景色
        return (int) getPreference("color_candidate_bg", -1);
    }

    public int getCandidateSelectTextBgColor() {
        //候选词选中字体背景色
        return (int) getPreference("color_candidate_select_text_bg", -1);
    }

    public int getCandidateSelectTextColor() {
        //候选词选中字体颜色
        return (int) getPreference("color_candidate_select_text", -1);
    }

    public int getCandidateTextColor() {
        //候选词字体颜色
        return (int) getPreference("color_candidate_text", -1);
    }

    /**
     * Default 2 applies until setCurrentInputWay has stored a value under the same
     * "current_input_way" key.
     */
    public int getCurrentInputWay() {
        //当前输入法方案，上次所用输入法
        return (int) getPreference("current_input_way", 2);
    }

    public ArrayList<CustomPhrasesBean> getCustomPhrases() {
        // An empty list triggers a load, so a stored empty or missing list is re-read on each
        // call.
        if (customPhrases.size() == 0) {
            loadCustomPhrases();
        }
        return customPhrases;
    }

    public boolean isDoublePinyinEnabled() {
        //是否是双拼输入
        boolean screenReaderActive = DeviceUtils.isScreenReaderActive(imeService);
        // With no screen reader active and the pref_double_pinyin_enable_true flag set (default
        // true), the result is false whatever the stored choice. Otherwise the stored
        // pref_double_pinyin_enable value decides, default false. Example: screen reader on and
        // that value true gives true.
        if (!screenReaderActive && (boolean) getPreference(imeService.getString(R.string.pref_double_pinyin_enable_true), true)) {
            return false;
        }

        return (boolean) getPreference(imeService.getString(R.string.pref_double_pinyin_enable), false);
    }

    /**
     * The plan id is stored as a String, default "2".
     */
    public String getDoublePinyinPlan() {
        //双拼方案选择
        return (String) getPreference(imeService.getString(R.string.pref_double_pinyin_plan), "2");
    }

    public boolean isEnglishAssociation() {
        //是否开启英文联想
        return (boolean) getPreference(imeService.getString(R.string.pref_english_association), false);
    }


    /**
     * KeyDrawer uses a value other than -1 as every key's fill, in place of the theme colors.
     */
    public int getKeyBgColor() {
        //按键背景色
        return (int) getPreference("color_key_bg", -1);
    }

    /**
     * In the light theme KeyDrawer strokes key borders with a value other than -1, else the stroke
     * color resource.
     */
    public int getKeyFrameColor() {
        // 按键边框颜色
        return (int) getPreference("color_key_frame", -1);
    }

    public int getKeyTextColor() {
        //按键字体颜色
        return (int) getPreference("color_key_text", -1);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs before the key checks, so AssociateConfig refreshes whatever key changed.
        AssociateConfig.getInstance(imeService).refresh();
        // Only the first matching branch runs; a key that matches none still reaches the layout
        // rebuild at the end.
        if (isPreferenceKey(key, R.string.pref_keyboard_height_setting)
                || isPreferenceKey(key, R.string.pref_keyboard_height_landscape_setting)) {
            // The keyboard view may not exist yet, hence the null check; requestLayout makes it
            // measure again with the new height.
            View v = imeService.keyboardView;
            if (v != null) {
                v.requestLayout();
            }

        } else if (key.equals(imeService.getString(R.string.pref_sound_volume))
                || key.equals(imeService.getString(R.string.pref_close_keyboard_hint_sound))) {
            // Both the volume key and the close-keyboard hint sound key make FeedbackManager
            // reload.
            FeedbackManager.getInstance(imeService).reloadSettings(); //更改音效
        } else if (key.equals(imeService.getString(R.string.pref_touch_shake))
                || key.equals(imeService.getString(R.string.pref_run_shake))
                || key.equals(imeService.getString(R.string.pref_shake_strength))
                || key.equals(imeService.getString(R.string.pref_shake_linear))
                || key.equals(imeService.getString(R.string.pref_shake_plan))) {
            // Any of the five vibration keys makes FeedbackHelper reload its settings.
            FeedbackHelper.getInstance(imeService).reloadSettings();
        } else if (key.equals(imeService.getString(R.string.pref_full_touch_candidate_commit))) {
            //更改候选输入
            fullTouchCandidateCommit = (boolean) getPreference(imeService.getString(R.string.pref_full_touch_candidate_commit), false);
        } else if (isVoiceSettingKey(key)) {
            //更改语音设置
            FeedbackManager.getInstance(imeService).reloadSettings();
        } else if (key.equals(imeService.getString(R.string.pref_toolbar_enable))                     //工具栏设置
        ) {
            toolbarEnabled = (Boolean) getPreference(imeService.getString(R.string.pref_toolbar_enable), true);
        } else if (key.equals(imeService.getString(R.string.pref_custom_phrases_setting))) {
            // Re-parses the stored JSON, replacing the cached list.
            loadCustomPhrases();
        } else if (key.equals(imeService.getString(R.string.pref_rotor_way))) {
            // 修改了轮盘布局后，要刷新轮盘
            imeService.inputStateManager.getGestureController().initGestureDelegate();
        } else if (key.equals(imeService.getString(R.string.press_enter_run_shortcut_send))) {
            //更改了回车键执行快捷发送
            pressEnterRunsShortcutSend = (boolean) getPreference(key, true);
        } else if (key.equals(imeService.getString(R.string.audio_focus_enable))) {
            audioFocusEnabled = (boolean) getPreference(key, false);
        }

        // 重新初始化键盘布局配置
        KeyboardLayoutConfig.initLayout(imeService);
        // Reached for every key: the layout config is rebuilt first, then the editor panel reloads
        // its config.
        imeService.editorPanel.loadConfig();
    }

    public String getRecentlyEmoji() {
        // Recent emoji and symbols are each stored as one String, empty when none.
        return (String) getPreference(imeService.getString(R.string.pref_recently_emoji), "");
    }

    public void setRecentlyEmoji(String recentlyEmoji) {
        SharedPrefsUtils.putPreferenceValueTo(preferences, imeService.getString(R.string.pref_recently_emoji), recentlyEmoji);
    }

    public String getRecentlySymbol() {
        return (String) getPreference(imeService.getString(R.string.pref_recently_symbol), "");
    }

    public void setRecentlySymbol(String recentlySymbol) {
        SharedPrefsUtils.putPreferenceValueTo(preferences, imeService.getString(R.string.pref_recently_symbol), recentlySymbol);
    }

    public boolean isKeepTopWindowState() {
        return (boolean) getPreference(imeService.getString(R.string.pref_keep_top_window_state), false);
    }

    public String getRotorSetting() {
        return (String) getPreference(imeService.getString(R.string.pref_rotor_setting), "");
    }

    public String getLongPressRotor() {
        // Returned as a String, with "-1" when unset.
        return (String) getPreference(imeService.getString(R.string.pref_long_press_show_rotor), "-1");
    }

    public int getScreenState() {
        // Screen state is a plain int, 0 until setScreenState stores one.
        return (int) getPreference("screen_state", 0);
    }

    public void setScreenState(int state) {
        SharedPrefsUtils.putPreferenceValueTo(preferences, "screen_state", state);
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public String getVoiceRecognizerEngine() {
        return (String) getPreference("voice_recognizer_engine", "sogou_by");
    }

    /**
     * Clears first, then adds the parsed entries. An empty string or a null parse result leaves
     * the list empty, so the next getCustomPhrases call loads again.
     */
    public final void loadCustomPhrases() {
        customPhrases.clear();
        String s = (String) getPreference(imeService.getString(R.string.pref_custom_phrases_setting), "");
        if (!TextUtils.isEmpty(s)) {
            ArrayList<CustomPhrasesBean> newS = JsonUtils.fromJsonString(s, new TypeToken<ArrayList<CustomPhrasesBean>>() {
            });
            if (newS != null) {
                customPhrases.addAll(newS);
            }
        }
    }

    /**
     * Compares against the resource string for stringId; key must not be null because equals is
     * called on it.
     */
    public boolean isPreferenceKey(String key, int stringId) {
        return (key.equals(imeService.getString(stringId)));
    }

    /**
     * True for the sound-enable key or any per-event voice key; onSharedPreferenceChanged reloads
     * FeedbackManager for these.
     */
    public final boolean isVoiceSettingKey(String key) {
        return (isPreferenceKey(key, R.string.pref_sound_enable)
                || isPreferenceKey(key, R.string.pref_voice_setting_touch)
                || isPreferenceKey(key, R.string.pref_voice_setting_input_key)
                || isPreferenceKey(key, R.string.pref_voice_setting_double_click)
                || isPreferenceKey(key, R.string.pref_voice_setting_enter)
                || isPreferenceKey(key, R.string.pref_voice_setting_del)
                || isPreferenceKey(key, R.string.pref_voice_setting_speech_start)
                || isPreferenceKey(key, R.string.pref_voice_setting_toolbar_empty)
                || isPreferenceKey(key, R.string.pref_voice_setting_move_horizontal)
                || isPreferenceKey(key, R.string.pref_voice_setting_move_vertical)
                || isPreferenceKey(key, R.string.pref_voice_setting_rotor_show)
                || isPreferenceKey(key, R.string.pref_voice_setting_rotor_close)
                || isPreferenceKey(key, R.string.pref_voice_setting_rotor_touch)
                || isPreferenceKey(key, R.string.pref_voice_setting_rotor_exit)
                || isPreferenceKey(key, R.string.pref_voice_setting_ime_close)
                || isPreferenceKey(key, R.string.pref_voice_setting_touch_outside_keyboard)
        );
    }
}
