/*
 * Runs one recognition for a caller. start() sets the shared UDP target from serverUrl, builds and
 * configures a SpeechSession, then runs it on a new thread. The session reports back through the
 * inner Events object, which forwards each event to the current RecognizerCallback and does
 * nothing once release() has cleared it. The handler becomes known only after the session calls
 * setHandler, so a cancel before then only reports the stop.
 */
package com.evrovan.speech.session;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.evrovan.speech.callback.RecognizerCallback;
import com.evrovan.speech.net.VoiceUploadTask;

import java.net.URI;
import java.util.List;

/**
 * One recognition: start() records (16 kHz mono PCM) and streams the audio to the recogniser at
 * serverUrl through a SpeechSession on its own thread; stop() ends talking and the final result
 * follows; cancel() drops the session. The session's events reach the RecognizerCallback.
 */
public class SpeechListener {
    public static final int SAMPLE_RATE = 16000;
    /** Audio frames per second (100 ms each), so maxSeconds * FRAMES_PER_SECOND frames at most. */
    public static final int FRAMES_PER_SECOND = 10;

    private final int area, channel, format, flags, encoding, mode, audioSource, latencyMode, vadMode;
    private final String appId, debugPath, serverUrl, charset;
    private final Context context;
    private final boolean compressed, partialResults, continuous, agc;
    private final int maxSeconds;
    /**
     * Volatile and read into a local before use, because release() can clear it from another
     * thread while the session is calling in.
     */
    private volatile RecognizerCallback callback;
    private final Events events = new Events();
    private SpeechSession session;
    private Handler handler;
    private int timeoutMs;
    /**
     * Written on the session's thread by onResult and read by cancel() on the caller's thread.
     */
    private volatile boolean gotResult;

    public SpeechListener(int area, int channel, int format, int flags, int encoding, int mode, int audioSource,
                          int latencyMode, int vadMode, String appId, Context context, boolean compressed,
                          String debugPath, boolean partialResults, boolean continuous, int maxSeconds,
                          String serverUrl, String charset, boolean agc) {
        this.area = area;
        this.channel = channel;
        this.format = format;
        this.flags = flags;
        this.encoding = encoding;
        this.mode = mode;
        this.audioSource = audioSource;
        this.latencyMode = latencyMode;
        this.vadMode = vadMode;
        this.appId = appId;
        this.context = context;
        this.compressed = compressed;
        this.debugPath = debugPath;
        this.partialResults = partialResults;
        this.continuous = continuous;
        this.maxSeconds = maxSeconds;
        this.serverUrl = serverUrl;
        this.charset = charset;
        this.agc = agc;
    }

    public void setCallback(RecognizerCallback callback) {
        this.callback = callback;
    }

    /** The session's events, or null once no callback is set. */
    public Events getCallback() {
        // Returning null lets the session notice that no one is listening.
        return callback == null ? null : events;
    }

    /** Set by the session when its looper runs. */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setTimeout(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void start() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        URI uri = URI.create(serverUrl);
        VoiceUploadTask.setServer(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort());
        gotResult = false;
        // A maxSeconds of 6 gives 60 frames at most. Debug is on only for a non-empty debugPath,
        // and the last flag is true only when latencyMode is 0.
        session = new SpeechSession(this, area, channel, format, flags, encoding, mode, audioSource, latencyMode,
                SAMPLE_RATE, appId, context, tm, cm, compressed, debugPath != null && !debugPath.isEmpty(),
                continuous, maxSeconds * FRAMES_PER_SECOND, "", "", latencyMode == 0);
        // The session is fully configured here, before its thread starts, so run() never sees it
        // half set up.
        session.setServerUrl(serverUrl);
        session.setVadMode(vadMode);
        session.setTimeoutLevel(mode);
        session.createChunks();
        session.allocateAudioBuffer();
        session.generateToken();
        new Thread(session, "speech-session").start();
    }

    /** Ends talking: the audio recorded so far is sent and the final result comes. */
    public void stop() {
        if (session != null) {
            session.finishRecognition();
        }
    }

    public void cancel() {
        RecognizerCallback cb = callback;
        // The stop is reported only when a session was started, a callback is set and no final
        // result has arrived yet. A cancel after the result stays silent.
        if (session != null && cb != null && !gotResult) {
            cb.onRecognitionStopped(0);
        }
        if (handler != null) {
            // Message 3 goes to the session's own looper. Before setHandler or after release there
            // is no handler, and nothing is sent.
            handler.obtainMessage(3).sendToTarget();
        }
    }

    public void release() {
        // Clearing the callback mutes every Events method and makes getCallback return null.
        callback = null;
        session = null;
        handler = null;
    }

    /** Turns the session's events into RecognizerCallback calls. */
    public class Events {
        public void onReady(Bundle params) {
            RecognizerCallback cb = callback;
            if (cb != null) cb.onStart(params);
        }

        public void onBegin() {
            RecognizerCallback cb = callback;
            if (cb != null) cb.onSpeechBegin();
        }

        public void onAudio(short[] data) {
        }

        /** volume: 0 (silence) to about 20, given on as 0 to 1. */
        public void onVolume(float volume) {
            RecognizerCallback cb = callback;
            // For example, a volume of 10 is passed on as 0.5.
            if (cb != null) cb.onVolume(volume / 20f);
        }

        public void onState(boolean isSpeech) {
            RecognizerCallback cb = callback;
            if (cb != null) cb.onStateChanged(isSpeech);
        }

        public void onPartialResult(List<List<String>> segments) {
            RecognizerCallback cb = callback;
            // Partial results are dropped unless partial results were enabled.
            if (cb != null && partialResults) cb.onSegmentsReceived(segments);
        }

        public void onResult(List<List<String>> results) {
            // The flag is set even without a callback, so a later cancel() does not report a stop.
            gotResult = true;
            RecognizerCallback cb = callback;
            if (cb != null) cb.onFinalResult(results);
        }

        public void onError(int reason) {
            RecognizerCallback cb = callback;
            if (cb != null) cb.onFailure(reason);
        }

        public void onErrorAndFinish(int reason) {
            // Reports the same as onError; no separate end event is sent.
            onError(reason);
        }

        public void onRecognitionEnd() {
            RecognizerCallback cb = callback;
            if (cb != null) cb.onEnd();
        }
    }
}
