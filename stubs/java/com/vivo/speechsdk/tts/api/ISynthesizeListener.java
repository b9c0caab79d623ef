// Stand-in for the vivo speech SDK (com.vivo.speechsdk), which is not available here: the synthesiser's callbacks.
package com.vivo.speechsdk.tts.api;

import android.os.Bundle;

import com.vivo.speechsdk.api.SpeechError;

public interface ISynthesizeListener {
    void onBufferProgress(int progress, int begin, int end, byte[] audio);

    void onEvent(int event, Bundle data);

    void onSpeakBegin();

    void onPlayProgress(int progress, int begin, int end);

    void onSpeakPaused();

    void onSpeakResumed();

    void onEnd();

    void onPlayCompleted();

    void onError(SpeechError error);
}
