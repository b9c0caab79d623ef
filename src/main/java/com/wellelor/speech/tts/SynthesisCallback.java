/*
 * LibraryTtsEngine forwards its speaker's per-utterance progress events to one registered
 * implementation.
 */
package com.wellelor.speech.tts;

/**
 * 发声回调：引擎在一段话开始、结束或出错时通知，参数为该段话的 id。
 */
public interface SynthesisCallback {
    void onStart(String utteranceId);

    void onDone(String utteranceId);

    void onError(String utteranceId);
}
