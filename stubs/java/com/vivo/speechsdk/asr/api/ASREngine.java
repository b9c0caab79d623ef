// Stand-in for the vivo speech SDK (com.vivo.speechsdk), which is not available here: the speech recogniser.
// There is no speech model: it records through Android's AudioRecord (16 kHz mono PCM) and takes the recognised text
// from the system property stub.asr.text, read at each start. Callbacks come on the main thread in this order:
// onRecordStart, onVolumeChanged (each 100 ms of audio), onSpeechStart, onResult partials (is_last false, one more
// character every 200 ms of audio), then when stop() is called or, with key_vad_enable, key_vad_end_time ms of audio
// after the whole text: onSpeechEnd, onRecordEnd, onResult (is_last true, the whole text), onEnd.
// With no text set it is silence: after key_vad_front_time ms of audio (or at stop()) onRecordEnd,
// onError(no speech), onEnd. key_punctuation 0 drops punctuation from the text, 2 drops the final punctuation.
package com.vivo.speechsdk.asr.api;

import android.media.AudioFormat;
import android.media.AudioRecord;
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

public class ASREngine {
    /** The stand-in's own error codes. */
    public static final int ERROR_NOT_INIT = 10001;
    public static final int ERROR_RECORD = 10002;
    public static final int ERROR_NO_SPEECH = 10003;

    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_MS = 100;
    private static final int MS_PER_CHAR = 200;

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

    private class Session implements Runnable {
        final Bundle params;
        final IRecognizerListener listener;
        volatile boolean stopRequested;
        volatile boolean cancelled;
        int resultId;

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
            boolean vad = params.getBoolean("key_vad_enable", false);
            int frontMs = params.getInt("key_vad_front_time", 5000);
            int endMs = params.getInt("key_vad_end_time", 1000);
            int bufSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE * 2 * FRAME_MS / 1000);
            AudioRecord recorder;
            try {
                recorder = new AudioRecord(params.getInt("key_audio_source", MediaRecorder.AudioSource.MIC),
                        SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
            } catch (RuntimeException e) {
                recorder = null;
            }
            if (recorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                if (recorder != null) recorder.release();
                finishWithError(ERROR_RECORD, "recorder unavailable");
                return;
            }
            recorder.startRecording();
            post(new Runnable() {
                public void run() {
                    listener.onRecordStart();
                }
            });
            byte[] frame = new byte[SAMPLE_RATE * 2 * FRAME_MS / 1000];
            long audioMs = 0;
            long wholeTextAt = -1;
            int shown = 0;
            int length = text.codePointCount(0, text.length());
            boolean recordError = false;
            while (!stopRequested && !cancelled) {
                int n = recorder.read(frame, 0, frame.length);
                if (n <= 0) {
                    recordError = true;
                    break;
                }
                audioMs += n * 1000L / (SAMPLE_RATE * 2);
                final byte[] data = java.util.Arrays.copyOf(frame, n);
                final int volume = volumeOf(data);
                post(new Runnable() {
                    public void run() {
                        listener.onVolumeChanged(volume, data);
                    }
                });
                if (length == 0) {
                    if (vad && audioMs >= frontMs) break;
                    continue;
                }
                if (shown == 0) {
                    post(new Runnable() {
                        public void run() {
                            listener.onSpeechStart();
                        }
                    });
                }
                int now = (int) Math.min(length, audioMs / MS_PER_CHAR + 1);
                if (now > shown) {
                    shown = now;
                    postResult(text.substring(0, text.offsetByCodePoints(0, now)), false);
                    if (now == length) wholeTextAt = audioMs;
                }
                if (vad && wholeTextAt >= 0 && audioMs - wholeTextAt >= endMs) break;
            }
            recorder.stop();
            recorder.release();
            if (cancelled) return;
            if (recordError) {
                finishWithError(ERROR_RECORD, "recording failed");
            } else if (length == 0) {
                finishWithError(ERROR_NO_SPEECH, "no speech");
            } else {
                final boolean heard = shown > 0;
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

    /** Loudness of 16-bit little-endian PCM in dB over one sample unit (0 for silence), at most 100. */
    static int volumeOf(byte[] pcm) {
        double sum = 0;
        int samples = pcm.length / 2;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) s * s;
        }
        if (samples == 0 || sum == 0) return 0;
        return (int) Math.min(100, Math.max(0, 10 * Math.log10(sum / samples)));
    }
}
