// Stand-in for the Volcengine speech SDK (com.bytedance.speech.speechengine), which is not available here: the speech
// recogniser engine. There is no speech model or server: it records through Android's AudioRecord (16 kHz mono PCM)
// and takes the recognised text from the system property stub.asr.text, read at each start. appid/token are not
// checked. Directives: 1000 start, 1100 finish talking, 2001 stop synchronously (others are refused). Messages go to
// the listener on the main thread in this order: 1001 (engine started), 1600 (volume, each 100 ms of audio),
// 1201 partial results (one more character every 200 ms of audio), then when 1100 arrives or, with asr_auto_stop,
// 1000 ms of audio after the whole text: 1204 final result, 1002 (engine stopped). Results are JSON
// {"result":{"text":...},"audio_info":{"duration":ms}}. With no text set it is silence: after 5000 ms of audio (or at
// 1100) 1003 {"err_code":..,"err_msg":"no speech"}, then 1002. asr_show_nlu_punctuation false drops punctuation from
// the text, asr_disable_end_punc drops the final punctuation. destroyEngine ends a running session and needs a new
// createEngine and initEngine before the next start.
package com.bytedance.speech.speechengine;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import stub.asr.StubRecorder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SpeechEngine {
    public interface SpeechListener {
        void onSpeechMessage(int type, byte[] data, int len);
    }

    /** Return values and error codes of the stand-in. */
    public static final int RET_OK = 0;
    public static final int RET_NOT_READY = -1;
    public static final int RET_UNSUPPORTED = -2;
    public static final int ERR_RECORD = 4001;
    public static final int ERR_NO_SPEECH = 4002;

    private static final int DIRECTIVE_START_ENGINE = 1000;
    private static final int DIRECTIVE_FINISH_TALKING = 1100;
    private static final int DIRECTIVE_SYNC_STOP_ENGINE = 2001;
    private static final int MESSAGE_ENGINE_START = 1001;
    private static final int MESSAGE_ENGINE_STOP = 1002;
    private static final int MESSAGE_ERROR = 1003;
    private static final int MESSAGE_PARTIAL_RESULT = 1201;
    private static final int MESSAGE_FINAL_RESULT = 1204;
    private static final int MESSAGE_VOLUME = 1600;

    private static final int FRONT_SILENCE_MS = 5000;
    private static final int END_SILENCE_MS = 1000;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Object> options = new HashMap<>();
    private boolean created;
    private boolean initialised;
    private Context context;
    private volatile SpeechListener listener;
    private Session session;
    private Thread sessionThread;

    public void createEngine() {
        created = true;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setOptionString(String key, String value) {
        options.put(key, value);
    }

    public void setOptionInt(String key, int value) {
        options.put(key, value);
    }

    public void setOptionBoolean(String key, boolean value) {
        options.put(key, value);
    }

    public int initEngine() {
        initialised = created && context != null;
        return initialised ? RET_OK : RET_NOT_READY;
    }

    public synchronized void destroyEngine() {
        stopSession();
        created = false;
        initialised = false;
    }

    public void setListener(SpeechListener listener) {
        this.listener = listener;
    }

    public synchronized int sendDirective(int directive, String data) {
        switch (directive) {
            case DIRECTIVE_SYNC_STOP_ENGINE:
                stopSession();
                return RET_OK;
            case DIRECTIVE_START_ENGINE:
                if (!initialised) return RET_NOT_READY;
                stopSession();
                session = new Session();
                sessionThread = new Thread(session, "volc-asr-stand-in");
                sessionThread.start();
                return RET_OK;
            case DIRECTIVE_FINISH_TALKING:
                if (session == null || session.done) return RET_NOT_READY;
                session.stopRequested = true;
                return RET_OK;
            default:
                return RET_UNSUPPORTED;
        }
    }

    /** Ends a running session at once, dropping its result, and reports the engine stopped. */
    private void stopSession() {
        if (session == null || session.done) return;
        session.cancelled = true;
        try {
            sessionThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        session = null;
        deliver(MESSAGE_ENGINE_STOP, "{}");
    }

    private void deliver(final int type, String message) {
        final byte[] data = message.getBytes(StandardCharsets.UTF_8);
        main.post(new Runnable() {
            public void run() {
                SpeechListener l = listener;
                if (l != null) l.onSpeechMessage(type, data, data.length);
            }
        });
    }

    private boolean option(String key, boolean fallback) {
        Object value = options.get(key);
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    private class Session extends StubRecorder implements Runnable, StubRecorder.Callback {
        volatile boolean done;

        void post(int type, String message) {
            if (!cancelled) deliver(type, message);
        }

        public void run() {
            try {
                record();
            } finally {
                done = true;
            }
        }

        void record() {
            String text = System.getProperty("stub.asr.text", "");
            if (!option("asr_show_nlu_punctuation", true)) text = text.replaceAll("\\p{P}", "");
            if (option("asr_disable_end_punc", false)) text = text.replaceAll("\\p{P}+$", "");
            record(text, MediaRecorder.AudioSource.MIC, option("asr_auto_stop", false), FRONT_SILENCE_MS,
                    END_SILENCE_MS, this);
        }

        public void onStart() {
            post(MESSAGE_ENGINE_START, "{}");
        }

        public void onVolume(int volume, byte[] pcm) {
            post(MESSAGE_VOLUME, String.valueOf(volume));
        }

        public void onPartial(String text, long audioMs) {
            post(MESSAGE_PARTIAL_RESULT, result(text, audioMs));
        }

        public void onFinal(String text, long audioMs) {
            post(MESSAGE_FINAL_RESULT, result(text, audioMs));
            post(MESSAGE_ENGINE_STOP, "{}");
        }

        public void onNoSpeech() {
            finishWithError(ERR_NO_SPEECH, "no speech");
        }

        public void onRecordError(String message) {
            finishWithError(ERR_RECORD, message);
        }

        void finishWithError(int code, String message) {
            try {
                post(MESSAGE_ERROR, new JSONObject().put("err_code", code).put("err_msg", message).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            post(MESSAGE_ENGINE_STOP, "{}");
        }
    }

    private static String result(String text, long durationMs) {
        try {
            return new JSONObject().put("result", new JSONObject().put("text", text))
                    .put("audio_info", new JSONObject().put("duration", durationMs)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
