package feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

import sound.SoundUtil;

/**
 * Key sounds of the input method. Cue ids 1..15 are the events of the key-sound settings in
 * SoundUtil.VOICE_KEYS order (1 touch, 2 key input, 3 double click, 4 enter, 5 delete, 6 speech
 * start, 7 toolbar empty, 8/9 horizontal/vertical move, 10-13 rotor show/close/touch/exit, 14 keyboard
 * closed, 15 touch outside the keyboard). Each plays the sound chosen for its event through a
 * SoundPool; ImeSettings calls reloadSettings when one of the sound settings changes.
 */
public class FeedbackManager {

    private static final int CUE_IME_CLOSE = 14;
    private static FeedbackManager instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final SoundPool soundPool;
    /** Loaded sample of each cue (index cue - 1); 0 when the event has no sound. */
    private final int[] sampleIds = new int[SoundUtil.VOICE_KEYS.length];
    private boolean soundEnabled;
    private boolean closeHintSound;
    private float volume;

    public static synchronized FeedbackManager getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackManager(context.getApplicationContext());
        }
        return instance;
    }

    private FeedbackManager(Context context) {
        this.context = context;
        prefs = SharedPrefsUtils.getPreferences(context, "ime_config_file");
        soundPool = SoundUtil.createSoundPool(context);
        reloadSettings();
    }

    /**
     * Re-reads the sound switch, the volume (percent), the keyboard-closed hint and the sound of
     * every event, and loads those sounds.
     */
    public void reloadSettings() {
        soundEnabled = prefs.getBoolean(context.getString(R.string.pref_sound_enable), true);
        closeHintSound = prefs.getBoolean(context.getString(R.string.pref_close_keyboard_hint_sound), true);
        volume = Math.min(100, Math.max(0, SoundUtil.getInt(prefs, context.getString(R.string.pref_sound_volume), 100))) / 100f;
        for (int i = 0; i < sampleIds.length; i++) {
            if (sampleIds[i] > 0) {
                soundPool.unload(sampleIds[i]);
            }
            String voice = SoundUtil.getVoiceValue(context, prefs, context.getString(SoundUtil.VOICE_KEYS[i]));
            int resId = SoundUtil.getSoundResId(context, voice);
            sampleIds[i] = resId > 0 ? soundPool.load(context, resId, 1) : 0;
        }
    }

    /**
     * Plays the sound of cue id (see the class comment); nothing for voice0 or with sounds off.
     */
    public void play(int cue) {
        if (!soundEnabled || cue < 1 || cue > sampleIds.length || sampleIds[cue - 1] <= 0) {
            return;
        }
        if (cue == CUE_IME_CLOSE && !closeHintSound) {
            return;
        }
        soundPool.play(sampleIds[cue - 1], volume, volume, 1, 0, 1);
    }
}
