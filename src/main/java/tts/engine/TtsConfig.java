/*
 * Holds text-to-speech settings and builds them from the "ime_config_file" shared preferences.
 * load creates an instance whose field initialisers serve as fallbacks for missing keys, then
 * overwrites each field from its key. Some values are saved as strings and parsed, others as ints,
 * so a key that holds the other type makes load throw. getBooleanPref and putIntPref read and
 * write single keys in the same file.
 */
package tts.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.SettingsProviderUtils;

public class TtsConfig {

    /**
     * load uses this as the packageName when no package is saved, instead of DEFAULT_PACKAGE, the
     * field initialiser.
     */
    public static final String TO_READING_MODE = "toReading";

    /**
     * Package-name constants. load stores whatever string is saved and does not compare it with
     * any of them.
     */
    public static final String DEFAULT_PACKAGE = "com.wellelor.input_sogou";
    public static final String VOLC_FAKE_PACKAGE = "com.wellelor.input_sogou" +
            ".fake_volc_tts";
    public static final String XUNFEI_FAKE_PACKAGE = "com.wellelor.fake_xunfei_ai_kit_tts";
    public static final String VIVO_PACKAGE = "com.wellelor.vivo";

    public static final String TTS_LIBRARY_KEY = "tts_library";
    public static final String TTS_LIBRARY_PACKAGE_KEY = "tts_library_package";
    public static final String ACCESSIBILITY_TTS_KEY = "accessible_volume";

    public static final String VOLC_ROLE_KEY = "volc_tts_role";
    public static final String VOLC_SPEED_KEY = "volc_tts_speed";
    public static final String VOLC_VOLUME_KEY = "volc_tts_volume";
    public static final String VOLC_PITCH_KEY = "volc_tts_pitch";
    public static final String VOLC_EMOTION_KEY = "volc_tts_emotion";
    public static final String VOLC_SPEED_UP_PITCH_KEY = "volc_tts_speed_up_pitch";

    public static final String CAN_CAN_DEFAULT = "can_can";
    public static final int DEFAULT_VOLC_SPEED = 1;
    public static final int DEFAULT_VOLC_VOLUME = 10;
    public static final int DEFAULT_VOLC_PITCH = 10;

    public static final String ROLE_DEFAULT = "default";
    public static final String DEFAULT_XUNFEI_ROLE = "xiaoyan";

    public static final int DEFAULT_VOLUME_50 = 50;
    public static final int DEFAULT_PITCH_50 = 50;
    public static final int DEFAULT_SPEED_50 = 50;

    public static final int DEFAULT_NUMBER_STYLE = 0;
    public static final int DEFAULT_WORD_STYLE = 0;

    /**
     * 中文发音人、发音参数
     */
    public float volumeEnhance = 1.0f;
    public int volume = 20;
    public int pitch = 9;
    public int speedUpPitch = 50;
    public int engSpeedUpPitch = 50;
    public int rate = 10;
    public int digitStyle = 0;

    /**
     * The reserved fields are not touched by load and keep these values.
     */
    public int reserved = 0;
    public int reserved2 = 1;
    public boolean reserved3 = false;
    /**
     * 英文发音人、发音参数
     */
    public int engVolume = 20;
    public int engPitch = 9;
    public int engRate = 10;
    public int engWordStyle = 0;

    /**
     * 语音合成配置
     */
    public float speedRatio = 1.0f;
    /**
     * load always replaces this initialiser with the saved value or TO_READING_MODE. A loaded
     * config therefore holds DEFAULT_PACKAGE only if that exact string was saved.
     */
    public String packageName = DEFAULT_PACKAGE;
    /**
     * role and engRole have no initialiser. load fills them from string resources when no value is
     * saved.
     */
    public String role;
    public String engRole;
    public boolean accessibleVolume = false;

    /**
     * 火山引擎语音配置
     */
    public String volcRole = CAN_CAN_DEFAULT;
    public int volcVolume = DEFAULT_VOLC_VOLUME;
    public int volcPitch = DEFAULT_VOLC_PITCH;
    public int volcSpeed = DEFAULT_VOLC_SPEED;
    public String volcEmotion = ROLE_DEFAULT;
    /**
     * Falls back to DEFAULT_SPEED_50 rather than a volc constant, so an unset
     * volc_tts_speed_up_pitch reads as 50.
     */
    public int volcSpeedUpPitch = DEFAULT_SPEED_50;

    /**
     * 讯飞语音配置
     */
    public String xunfeiRole = DEFAULT_XUNFEI_ROLE;

    public int xunfeiVolume = DEFAULT_VOLUME_50;
    public int xunfeiPitch = DEFAULT_PITCH_50;
    public int xunfeiSpeed = DEFAULT_SPEED_50;
    public int xunfeiSpeedUpPitch = DEFAULT_SPEED_50;

    public int numberStyle = DEFAULT_NUMBER_STYLE;
    public int wordStyle = DEFAULT_WORD_STYLE;

    public static SharedPreferences getPrefs(Context context) {
        // MODE_MULTI_PROCESS makes the platform check the file for changes made by other processes
        // whenever it is fetched.
        return context.getSharedPreferences("ime_config_file", Context.MODE_MULTI_PROCESS);
    }

    public static TtsConfig load(Context context) {
        SharedPreferences prefs = getPrefs(context);
        TtsConfig ttsConfig = new TtsConfig();
        // Same key as TTS_LIBRARY_PACKAGE_KEY; unset means "toReading", as on the TTS settings
        // screen.
        ttsConfig.packageName = prefs.getString("tts_library_package",TO_READING_MODE);
        // The fallback is the field value turned into text and parsed back. 1.0f + "" gives "1.0",
        // which parses to 1.0f, so a missing key keeps the default. A saved non-numeric string
        // throws NumberFormatException.
        ttsConfig.volumeEnhance = Float.parseFloat(prefs.getString("volume_enhance",
                ttsConfig.volumeEnhance + ""));
        ttsConfig.speedRatio = Float.parseFloat(prefs.getString("speed_ratio",
                ttsConfig.speedRatio + ""));
        ttsConfig.role = prefs.getString("role", context.getString(R.string.pref_tts_role_default_value));
        // SharedPreferences.getInt throws ClassCastException when this key was saved as another
        // type. The same holds for every getInt and getString call below.
        ttsConfig.volume = prefs.getInt("volume", ttsConfig.volume);
        ttsConfig.pitch = prefs.getInt("pitch", ttsConfig.pitch);
        ttsConfig.speedUpPitch = prefs.getInt("speed_up_pitch", ttsConfig.speedUpPitch);
        ttsConfig.rate = prefs.getInt("rate", ttsConfig.rate);
        // digit_style is saved as a string, so a stored "1" parses to 1.
        ttsConfig.digitStyle = Integer.parseInt(prefs.getString("digit_style",
                ttsConfig.digitStyle + ""));
        ttsConfig.engRole = prefs.getString("eng_role", context.getString(R.string.default_eng_tts_role));
        ttsConfig.engVolume = prefs.getInt("eng_volume", ttsConfig.engVolume);
        ttsConfig.engPitch = prefs.getInt("eng_pitch", ttsConfig.engPitch);
        ttsConfig.engSpeedUpPitch = prefs.getInt("eng_speed_up_pitch", ttsConfig.engSpeedUpPitch);
        ttsConfig.engRate = prefs.getInt("eng_rate", ttsConfig.engRate);
        ttsConfig.engWordStyle = Integer.parseInt(prefs.getString("eng_word_style",
                ttsConfig.engWordStyle + ""));
        // Read from the shared settings helper, not from this file, so ACCESSIBILITY_TTS_KEY is
        // not used by load.
        ttsConfig.accessibleVolume = SettingsProviderUtils.isUseAccessibilityStream(context);

        ttsConfig.volcRole = prefs.getString(VOLC_ROLE_KEY, ttsConfig.volcRole);
        ttsConfig.volcVolume = prefs.getInt(VOLC_VOLUME_KEY, ttsConfig.volcVolume);
        ttsConfig.volcPitch = prefs.getInt(VOLC_PITCH_KEY, ttsConfig.volcPitch);
        ttsConfig.volcSpeed = prefs.getInt(VOLC_SPEED_KEY, ttsConfig.volcSpeed);
        ttsConfig.volcEmotion = prefs.getString(VOLC_EMOTION_KEY, ttsConfig.volcEmotion);
        ttsConfig.volcSpeedUpPitch = prefs.getInt(VOLC_SPEED_UP_PITCH_KEY,
                ttsConfig.volcSpeedUpPitch);

        // The xunfei keys are written here as literal strings rather than as constants of this
        // class.
        ttsConfig.xunfeiRole = prefs.getString("xunfei_aikit_tts_role", ttsConfig.xunfeiRole);
        ttsConfig.xunfeiVolume = prefs.getInt("xunfei_aikit_tts_volume",
                ttsConfig.xunfeiVolume);
        ttsConfig.xunfeiPitch = prefs.getInt("xunfei_aikit_tts_pitch",
                ttsConfig.xunfeiPitch);
        ttsConfig.xunfeiSpeed = prefs.getInt("xunfei_aikit_tts_speed",
                ttsConfig.xunfeiSpeed);
        ttsConfig.xunfeiSpeedUpPitch = prefs.getInt("xunfei_aikit_tts_speed_up_pitch",
                ttsConfig.xunfeiSpeedUpPitch);
        // Number style and word style are saved as strings and parsed the same way as digit_style.
        ttsConfig.numberStyle = Integer.parseInt(prefs.getString("xunfei_aikit_tts_number_style",
                ttsConfig.numberStyle+""));
        ttsConfig.wordStyle = Integer.parseInt(prefs.getString("xunfei_aikit_tts_word_style",
                ttsConfig.numberStyle+""));

        return ttsConfig;
    }

    public static boolean getBooleanPref(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        if (prefs == null) {
            return false;
        }
        // A key that was never written reads as false.
        return prefs.getBoolean(key, false);
    }

    public static boolean putIntPref(Context context, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt(key, value);
        // commit writes to disk before returning and reports whether the write succeeded, so a
        // call on the main thread blocks for that I/O.
        return editor.commit();
    }
}
