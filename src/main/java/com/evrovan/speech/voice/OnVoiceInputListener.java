package com.evrovan.speech.voice;

import java.util.List;

/**
 * What VoiceInputRecognitionManager reports to its caller, on the main thread.
 */
public interface OnVoiceInputListener {
    void onBeginSpeech();

    void onEndSpeech();

    /** The recognised sentence's candidates, best first. */
    void onRecognizeFinalResult(List<String> results);

    /** Text so far; endTag is true when the session stopped and this text is all there is. */
    void onRecognizePartialResult(String text, boolean endTag);

    void onVolumeChanged(float volume);

    void onError(String message);
}
