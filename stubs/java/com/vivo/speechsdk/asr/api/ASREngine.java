// Stand-in for the vivo speech SDK (com.vivo.speechsdk), which is not available here: the speech recogniser.
// There is no speech model: it records through Android's AudioRecord (16 kHz mono PCM) and takes the recognised text
// from the system property stub.asr.text, read at each start. Callbacks come on the main thread in this order:
// onRecordStart, onVolumeChanged (each 100 ms of audio), onSpeechStart, onResult partials (is_last false, one more
// character every 200 ms of audio), then when stop() is called or, with key_vad_enable, key_vad_end_time ms of audio
// after the whole text: onSpeechEnd, onRecordEnd, onResult (is_last true, the whole text), onEnd.
// With no text set it is silence: after key_vad_front_time ms of audio (or at stop()) onRecordEnd,
// onError(no speech), onEnd. key_punctuation 0 drops punctuation from the text, 2 drops the final punctuation.
// destroy() drops a running session without its callbacks; the engine then needs init again.
package com.vivo.speechsdk.asr.api;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.api.SpeechSdk;

import org.json.JSONException;
import org.json.JSONObject;

import stub.asr.StubRecorder;

public class ASREngine {
    /** The stand-in's own error codes. */
    public static final int ERROR_NOT_INIT = 10001;
    public static final int ERROR_RECORD = 10002;
    public static final int ERROR_NO_SPEECH = 10003;

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean initialised;
    private Session session;

    public static ASREngine createEngine() {
        return new ASREngine();
    }

    /** key_appid / key_appkey are not checked (there is no server); init fails only before SpeechSdk.init. */
    public void init(Bundle params, InitListener listener) {
        initialised = SpeechSdk.isInit();
        if (listener == null) return;
        if (initialised) listener.onSuccess();
        else listener.onError(new SpeechError(ERROR_NOT_INIT, "SpeechSdk is not initialised"));
    }

    public synchronized void start(Bundle params, IRecognizerListener listener) {
        if (session != null) session.cancelled = true;
        if (!initialised) {
            final IRecognizerListener l = listener;
            main.post(new Runnable() {
                public void run() {
                    l.onError(new SpeechError(ERROR_NOT_INIT, "engine is not initialised"));
                }
            });
            return;
        }
        session = new Session(params, listener);
        new Thread(session, "vivo-asr-stand-in").start();
    }

    /** Ends the recording; the result of what was heard still follows. */
    public synchronized void stop() {
        if (session != null) session.stopRequested = true;
    }

    public synchronized void destroy() {
        if (session != null) session.cancelled = true;
        session = null;
        initialised = false;
    }

    private class Session extends StubRecorder implements Runnable, StubRecorder.Callback {
        final Bundle params;
        final IRecognizerListener listener;
        int resultId;
        boolean heard;

        Session(Bundle params, IRecognizerListener listener) {
            this.params = params;
            this.listener = listener;
        }

        void post(final Runnable r) {
            main.post(new Runnable() {
                public void run() {
                    if (!cancelled) r.run();
                }
            });
        }

        public void run() {
            String text = punctuate(System.getProperty("stub.asr.text", ""), params.getInt("key_punctuation", 1));
            record(text, params.getInt("key_audio_source", MediaRecorder.AudioSource.MIC),
                    params.getBoolean("key_vad_enable", false), params.getInt("key_vad_front_time", 5000),
                    params.getInt("key_vad_end_time", 1000), this);
        }

        public void onStart() {
            post(new Runnable() {
                public void run() {
                    listener.onRecordStart();
                }
            });
        }

        public void onVolume(final int volume, final byte[] data) {
            post(new Runnable() {
                public void run() {
                    listener.onVolumeChanged(volume, data);
                }
            });
        }

        public void onPartial(String text, long audioMs) {
            if (!heard) {
                heard = true;
                post(new Runnable() {
                    public void run() {
                        listener.onSpeechStart();
                    }
                });
            }
            postResult(text, false);
        }

        public void onFinal(String text, long audioMs) {
            final boolean heard = this.heard;
            post(new Runnable() {
                public void run() {
                    if (!heard) listener.onSpeechStart();
                    listener.onSpeechEnd();
                    listener.onRecordEnd();
                }
            });
            postResult(text, true);
            post(new Runnable() {
                public void run() {
                    listener.onEnd();
                }
            });
        }

        public void onNoSpeech() {
            finishWithError(ERROR_NO_SPEECH, "no speech");
        }

        public void onRecordError(String message) {
            finishWithError(ERROR_RECORD, message);
        }

        void postResult(String text, boolean last) {
            final String json;
            try {
                json = new JSONObject().put("text", text).put("result_id", resultId++).put("is_last", last).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            post(new Runnable() {
                public void run() {
                    listener.onResult(0, json);
                }
            });
        }

        void finishWithError(final int code, final String message) {
            post(new Runnable() {
                public void run() {
                    listener.onRecordEnd();
                    listener.onError(new SpeechError(code, message));
                    listener.onEnd();
                }
            });
        }
    }

    /** 0 keeps no punctuation, 2 keeps all but the final one, anything else keeps the text as it is. */
    static String punctuate(String text, int mode) {
        if (TextUtils.isEmpty(text)) return "";
        if (mode == 0) return text.replaceAll("\\p{P}", "");
        if (mode == 2) return text.replaceAll("\\p{P}+$", "");
        return text;
    }
}
