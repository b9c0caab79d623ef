package app.audio;

import android.os.SystemClock;
import android.util.Log;

import com.bytedance.speech.speechengine.SpeechEngine;

/**
 * Keeps track of the speech engine a recognizer runs: report() when it is ready, stop() when its
 * session ends, which logs how long the engine ran since the last of them.
 */
public class EngineMonitor {
    private static final String TAG = "EngineMonitor";
    private String tag;
    private SpeechEngine engine;
    private long since;

    public EngineMonitor() {
    }

    public void report(String tag, SpeechEngine engine) {
        this.tag = tag;
        this.engine = engine;
        this.since = SystemClock.elapsedRealtime();
        Log.i(TAG, tag + " engine ready");
    }

    public void stop() {
        if (engine == null) return;
        long now = SystemClock.elapsedRealtime();
        Log.i(TAG, tag + " engine ran " + (now - since) + " ms");
        since = now;
    }
}
