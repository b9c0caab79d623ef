// Stand-in for the vivo speech SDK (com.vivo.speechsdk), which is not available here: the cloud speech synthesiser.
// It hands the text to Android's TextToSpeech (on the context given to SpeechSdk.init), so what is spoken can be
// observed. init reports success or failure when TextToSpeech does. speak() flushes what is playing and maps
// key_speed / key_pitch (0-100, 50 normal), key_volume (0-100, 50 and up full) and key_play_stream onto
// TextToSpeech; the vivo voices (key_speaker, key_emotion) have no counterpart and are not used. Callbacks come on
// the main thread: onSpeakBegin when speech starts, then onPlayCompleted and onEnd when it is done, or onError.
// After stop() nothing more is reported for the stopped text.
package com.vivo.speechsdk.tts.api;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.api.SpeechSdk;

public class TTSEngine {
    /** The stand-in's own error codes. */
    public static final int ERROR_NOT_INIT = 20001;
    public static final int ERROR_SYNTHESIS = 20002;

    private final Handler main = new Handler(Looper.getMainLooper());
    private TextToSpeech tts;
    private boolean ready;
    private int utteranceCount;
    private volatile String currentId;
    private volatile ISynthesizeListener current;

    public static TTSEngine createEngine() {
        return new TTSEngine();
    }

    /** key_appid / key_appkey are not checked (there is no server). */
    public void init(Bundle params, final InitListener listener) {
        if (SpeechSdk.getContext() == null) {
            listener.onError(new SpeechError(ERROR_NOT_INIT, "SpeechSdk is not initialised"));
            return;
        }
        tts = new TextToSpeech(SpeechSdk.getContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                ready = status == TextToSpeech.SUCCESS;
                if (ready) listener.onSuccess();
                else listener.onError(new SpeechError(ERROR_NOT_INIT, "TextToSpeech init failed: " + status));
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(final String id) {
                report(id, new Runnable() {
                    public void run() {
                        current.onSpeakBegin();
                    }
                });
            }

            @Override
            public void onDone(final String id) {
                report(id, new Runnable() {
                    public void run() {
                        ISynthesizeListener l = current;
                        currentId = null;
                        l.onPlayCompleted();
                        l.onEnd();
                    }
                });
            }

            @Override
            public void onError(String id) {
                onError(id, TextToSpeech.ERROR);
            }

            @Override
            public void onError(final String id, final int code) {
                report(id, new Runnable() {
                    public void run() {
                        ISynthesizeListener l = current;
                        currentId = null;
                        l.onError(new SpeechError(ERROR_SYNTHESIS, "TextToSpeech error " + code));
                    }
                });
            }
        });
    }

    public void speak(Bundle params, final ISynthesizeListener listener) {
        current = listener;
        String id = "vivo-tts-" + (++utteranceCount);
        currentId = id;
        int result = TextToSpeech.ERROR;
        if (tts != null && ready) {
            float playSpeed = params.getFloat("key_play_speed", 1.0f);
            tts.setSpeechRate(params.getInt("key_speed", 50) / 50f * playSpeed);
            tts.setPitch(params.getInt("key_pitch", 50) / 50f);
            Bundle ttsParams = new Bundle();
            ttsParams.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME,
                    Math.min(1f, params.getInt("key_volume", 50) / 50f));
            ttsParams.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, params.getInt("key_play_stream", 3));
            result = tts.speak(params.getString("key_text", ""), TextToSpeech.QUEUE_FLUSH, ttsParams, id);
        }
        if (result != TextToSpeech.SUCCESS) {
            final int code = tts != null && ready ? ERROR_SYNTHESIS : ERROR_NOT_INIT;
            report(id, new Runnable() {
                public void run() {
                    currentId = null;
                    listener.onError(new SpeechError(code, "speak failed"));
                }
            });
        }
    }

    public void stop() {
        currentId = null;
        if (tts != null) tts.stop();
    }

    public void destroy() {
        stop();
        if (tts != null) tts.shutdown();
        tts = null;
        ready = false;
    }

    /** Runs r on the main thread if id is still the text being spoken. */
    private void report(final String id, final Runnable r) {
        main.post(new Runnable() {
            public void run() {
                if (id.equals(currentId)) r.run();
            }
        });
    }
}
