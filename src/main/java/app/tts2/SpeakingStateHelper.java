package app.tts2;

import android.content.Context;
import android.media.AudioManager;

import com.wellelor.input_sogou.utlis.SettingsProviderUtils;

/**
 * Follows whether the input method is speaking. With audio focus on (the audio_focus setting),
 * other audio is ducked from the start of speech to its end, on the stream speech plays on: the
 * accessibility stream when use_accessibility_stream is set, else music.
 */
public class SpeakingStateHelper {
    public Context context;
    public AudioManager audioManager;
    public boolean audioFocus = false;
    public boolean speaking = false;
    public boolean focusHeld = false;
    public int streamType = AudioManager.STREAM_MUSIC;
    public final AudioManager.OnAudioFocusChangeListener focusListener = focusChange -> {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            focusHeld = false;
        }
    };

    public SpeakingStateHelper(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void setAudioFocus(boolean audioFocus) {
        this.audioFocus = audioFocus;
        if (!audioFocus) {
            abandonFocus();
        }
    }

    /**
     * The speech stream may have changed: focus held on the old stream is given up and taken
     * again on the new one.
     */
    public void onAudioModeChanged() {
        boolean held = focusHeld;
        abandonFocus();
        streamType = SettingsProviderUtils.isUseAccessibilityStream(context)
                ? AudioManager.STREAM_ACCESSIBILITY : AudioManager.STREAM_MUSIC;
        if (held) {
            requestFocus();
        }
    }

    public void onSpeechStarted() {
        speaking = true;
        if (audioFocus && !focusHeld) {
            requestFocus();
        }
    }

    public void onSpeechFinished() {
        speaking = false;
        abandonFocus();
    }

    public final void requestFocus() {
        focusHeld = audioManager.requestAudioFocus(focusListener, streamType,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public final void abandonFocus() {
        if (focusHeld) {
            audioManager.abandonAudioFocus(focusListener);
            focusHeld = false;
        }
    }
}
