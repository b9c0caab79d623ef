// Stand-in for the vivo speech SDK (com.vivo.speechsdk), which is not available here: the recogniser's callbacks.
package com.vivo.speechsdk.asr.api;

import android.os.Bundle;

import com.vivo.speechsdk.api.SpeechError;

public interface IRecognizerListener {
    void onRecordStart();

    void onRecordEnd();

    void onVolumeChanged(int volume, byte[] data);

    void onSpeechStart();

    /** result is JSON: {"text": ..., "result_id": n, "is_last": bool}. */
    void onResult(int code, String result);

    void onSpeechEnd();

    void onEnd();

    void onError(SpeechError error);

    void onEvent(int event, Bundle data);
}
