package app.tts2;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

/**
 * Speaks through one platform TextToSpeech, which its owner may swap for a new one with
 * updateEngine; the progress listener is carried over to each new engine. The speed ratio scales
 * the rate the owner sets (setSpeechRate), e.g. rate 2.0 with ratio 1.5 speaks at 3.0.
 */
public class SpeechSynthesizer {
    public Context context;
    public TextToSpeech tts;
    public boolean audibilityEnforced;
    public float speedRatio = 1.0F;
    public float speechRate = 1.0F;
    public boolean useAccessibilityStream;
    public UtteranceProgressListener progressListener;

    public SpeechSynthesizer(Context context, TextToSpeech tts, boolean audibilityEnforced, float speedRatio,
                             boolean useAccessibilityStream) {
        this.useAccessibilityStream = useAccessibilityStream;
        updateEngine(context, tts, audibilityEnforced, speedRatio);
    }

    /**
     * Takes over a newly initialised engine: the listener is set on it and the scaled rate
     * applied, so a new engine speaks as the old one did.
     */
    public void updateEngine(Context context, TextToSpeech tts, boolean audibilityEnforced, float speedRatio) {
        this.context = context;
        this.tts = tts;
        this.audibilityEnforced = audibilityEnforced;
        if (progressListener != null) {
            tts.setOnUtteranceProgressListener(progressListener);
        }
        setSpeedRatio(speedRatio);
    }

    public void setUtteranceProgressListener(UtteranceProgressListener listener) {
        this.progressListener = listener;
        tts.setOnUtteranceProgressListener(listener);
    }

    public void setSpeechRate(float rate) {
        this.speechRate = rate;
        tts.setSpeechRate(speechRate * speedRatio);
    }

    public void setSpeedRatio(float ratio) {
        // A ratio of 0 or less (an unset setting) leaves the rate unscaled.
        this.speedRatio = ratio > 0 ? ratio : 1.0F;
        tts.setSpeechRate(speechRate * speedRatio);
    }

    public void setUseAccessibilityStream(boolean use) {
        this.useAccessibilityStream = use;
    }

    public void setAudibilityEnforced(boolean enforced) {
        this.audibilityEnforced = enforced;
    }

    /**
     * mode is handed to TextToSpeech as its queue mode. The caller's params are copied, and the
     * accessibility stream is added when that stream is in use and the caller named none.
     * Returns TextToSpeech's status (0 = queued).
     */
    public int speak(CharSequence text, int mode, Bundle params, String utteranceId) {
        Bundle bundle = params == null ? new Bundle() : new Bundle(params);
        if (useAccessibilityStream && !bundle.containsKey(TextToSpeech.Engine.KEY_PARAM_STREAM)) {
            bundle.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_ACCESSIBILITY);
        }
        return tts.speak(text, mode, bundle, utteranceId);
    }

    public void stop() {
        tts.stop();
    }

    public void shutdown() {
        tts.shutdown();
    }
}
