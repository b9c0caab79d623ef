/*
 * Shared constant values for the input method: key strings for stored settings, broadcast action
 * names, package names, default values and plain integer codes. Two members are derived from the
 * platform when the class is first initialized: the replacement-input folder path and the double
 * long-press timeout. Every other member is a compile-time constant, so the compiler copies its
 * value into the code that uses it, and changing one means recompiling those callers.
 */
package com.wellelor.input_sogou.utlis;

import android.os.Environment;
import android.view.ViewConfiguration;

public class Constants {
    public static final String CURRENT_INPUT_WAY = "current_input_way";
    public static final String COLOR_CANDIDATE_BG = "color_candidate_bg";
    public static final String COLOR_CANDIDATE_TEXT = "color_candidate_text";
    public static final String COLOR_CANDIDATE_SELECT_TEXT = "color_candidate_select_text";
    public static final String COLOR_CANDIDATE_SELECT_TEXT_BG = "color_candidate_select_text_bg";
    public static final String COLOR_KEY_BG = "color_key_bg";
    public static final String COLOR_KEY_TEXT = "color_key_text";
    public static final String COLOR_KEY_FRAME = "color_key_frame";
    public static final String COLOR_KEYBOARD_BG = "color_keyboard_bg";
    public static final String CUSTOM_QUICK_SEND_CONTENT = "custom_quick_send_content";
    /**
     * A JSON array literal of six strings, with the inner quotes escaped, so a JSON parser turns
     * it into a six-element list of words.
     */
    public static final String DEFAULT_QUICK_SEND_WORDS = "[\"发送\",\"提交\",\"回复\",\"搜索\",\"发表\",\"确定\"]";
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    /**
     * The seven TTS keys below share one prefix and differ only in their last word, so each speech
     * parameter is stored under its own key.
     */
    public static final String XUNFEI_TTS_ROLE = "xunfei_aikit_tts_role";
    public static final String XUNFEI_TTS_SPEED = "xunfei_aikit_tts_speed";
    public static final String XUNFEI_TTS_VOLUME = "xunfei_aikit_tts_volume";
    public static final String XUNFEI_TTS_PITCH = "xunfei_aikit_tts_pitch";
    public static final String XUNFEI_TTS_SPEED_UP_PITCH = "xunfei_aikit_tts_speed_up_pitch";
    public static final String XUNFEI_TTS_NUMBER_STYLE = "xunfei_aikit_tts_number_style";
    public static final String XUNFEI_TTS_WORD_STYLE = "xunfei_aikit_tts_word_style";
    /**
     * Held as the string "2", not an int, so it can be compared directly with values that are
     * stored as text.
     */
    public static final String VALUE_TWO = "2";
    public static final String VOICE_ZERO_KEY = "voice0";
    public static final String IME_CONFIG_FILE = "ime_config_file";
    public static final String ACTION_SECOND_TTS_SETTING_CHANGE = "com.wellelor.action.second_tts_setting_change";
    public static final String VOICE_REPLACE_INPUT = "voice_repace_input";
    /**
     * Evaluated once when the class is initialized, by appending a fixed subfolder to the external
     * storage root reported at that moment. Later changes to storage are not picked up.
     */
    public static final String VOICE_REPLACE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/保益悦听/输入法/替换输入";
    public static final String DATA_KEY = "data";
    public static final String ENABLE_KEY = "enable";
    public static final String HOT_KEY_PREF = "hot_key";
    public static final String PERMISSIONS_KEY = "permissions";
    public static final int ZERO = 0;
    public static final int ONE = 1;
    /**
     * At -1, this sits outside ZERO, ONE and the MODE_ values 0 to 3, so it can be told apart from
     * any of them.
     */
    public static final int NO_VALUE = -1;
    public static final int MODE_ZERO = 0;
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final String AUTH_USER_INSTRUCTION_KEY = "auth_user_instruction";
    /**
     * Holds the same string as AUTH_USER_INSTRUCTION_KEY, so both constants name one entry.
     */
    public static final String AUTH_USER_INSTRUCTION_ALT = "auth_user_instruction";
    /** 隐私政策地址 */
    public static final String PRIVACY_POLICY_URL = "http://www.ime-vendor.example/sogou/privacy.html";
    /**
     * Read once from ViewConfiguration at class initialization and doubled; for example, a
     * reported long-press timeout of 500 ms gives 1000 ms here.
     */
    public static final int DOUBLE_LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout() * 2;
    public static final int KEY_A = 97;
    public static final int KEY_B = 30;
    public static final int KEY_CAMERA = 27;
    public static final int KEY_CODE_113 = 113;
    public static final int KEY_DIGIT_1 = 8;
    public static final int KEY_DIGIT_2 = 9;
    public static final int KEY_DIGIT_3 = 10;
    public static final int KEY_DIGIT_4 = 11;
    public static final int KEY_DPAD_DOWN = 20;
    public static final int KEY_DPAD_UP = 19;
    /**
     * Equal to KEY_DPAD_UP, so a comparison against either constant matches the same code.
     */
    public static final int KEY_DPAD_UP_ALT = 19;
    public static final int KEY_CODE_18 = 18;
    public static final int KEY_ESCAPE = 111;
    public static final int KEY_FORWARD_DEL = 112;
    public static final int KEY_POWER = 26;
    public static final int KEY_SOFT_RIGHT = 5;
    public static final int KEY_STAR = 17;
    public static final int KEY_UNKNOWN = 0;
    public static final int KEY_SPACE = 32;
    /**
     * The LEVEL_ values skip 4; only 1, 2, 3, 5, 6 and 7 are defined.
     */
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;
    public static final int LEVEL_7 = 7;

}
