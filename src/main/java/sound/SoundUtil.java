package sound;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

/**
 * Key sounds: the values "voice0".."voice96" name the raw sounds voice1..voice96 ("voice0" = no
 * sound). Each key-sound event has a preference holding its value; the defaults are the ones the
 * reset of VoiceSettingActivity writes.
 */
public class SoundUtil {

    /**
     * The events' preference keys. FeedbackManager's cue id n plays the sound of VOICE_KEYS[n - 1].
     */
    public static final int[] VOICE_KEYS = {
            R.string.pref_voice_setting_touch,
            R.string.pref_voice_setting_input_key,
            R.string.pref_voice_setting_double_click,
            R.string.pref_voice_setting_enter,
            R.string.pref_voice_setting_del,
            R.string.pref_voice_setting_speech_start,
            R.string.pref_voice_setting_toolbar_empty,
            R.string.pref_voice_setting_move_horizontal,
            R.string.pref_voice_setting_move_vertical,
            R.string.pref_voice_setting_rotor_show,
            R.string.pref_voice_setting_rotor_close,
            R.string.pref_voice_setting_rotor_touch,
            R.string.pref_voice_setting_rotor_exit,
            R.string.pref_voice_setting_ime_close,
            R.string.pref_voice_setting_touch_outside_keyboard
    };

    /**
     * Default value of each key of VOICE_KEYS, in the same order.
     */
    public static final String[] DEFAULT_VOICES = {
            "voice1", "voice0", "voice7", "voice1", "voice1", "voice2", "voice8", "voice3",
            "voice4", "voice5", "voice6", "voice1", "voice8", "voice0", "voice8"
    };

    public static SoundPool createSoundPool(Context context) {
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        return new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(attributes).build();
    }

    /**
     * Raw resource of a "voiceN" value; 0 for "voice0" (no sound) or a name with no sound.
     */
    public static int getSoundResId(Context context, String voiceValue) {
        if (voiceValue == null || voiceValue.equals("voice0")) return 0;
        return context.getResources().getIdentifier(voiceValue, "raw", context.getPackageName());
    }

    /**
     * The "voiceN" value stored under key, or the key's default ("voice0" for a key not in
     * VOICE_KEYS).
     */
    public static String getVoiceValue(Context context, SharedPreferences prefs, String key) {
        String defValue = "voice0";
        for (int i = 0; i < VOICE_KEYS.length; i++) {
            if (context.getString(VOICE_KEYS[i]).equals(key)) defValue = DEFAULT_VOICES[i];
        }
        return (String) SharedPrefsUtils.getPreferenceValueFrom(prefs, key, defValue);
    }

    /**
     * A number preference stored either as an int or as its text (list preferences store text).
     */
    public static int getInt(SharedPreferences prefs, String key, int defValue) {
        Object value = prefs.getAll().get(key);
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }
}
