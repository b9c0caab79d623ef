package com.evrovan.speech.callback;

import android.os.Bundle;

import java.util.List;

/**
 * What a SpeechListener reports about its session. Results are lists of segments, each a list of
 * candidates (best first). Calls come from the session's threads.
 */
public interface RecognizerCallback {
    /** Recording has started. */
    void onStart(Bundle params);

    /** Recording has ended; the result is still to come. */
    void onEnd();

    void onStateChanged(boolean isSpeech);

    void onSpeechBegin();

    void onSegmentsReceived(List<List<String>> segments);

    void onVolume(float volume);

    void onFinalResult(List<List<String>> results);

    /** The session was stopped before a final result came. */
    void onRecognitionStopped(int stopType);

    /** reason: the error codes VoiceInputRecognizer turns into messages. */
    void onFailure(int reason);
}
