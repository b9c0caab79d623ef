// Stand-in for the Volcengine speech SDK (com.bytedance.speech.speechengine), which is not available here: the entry
// point that prepares the environment and hands out the engine.
package com.bytedance.speech.speechengine;

import android.app.Application;
import android.content.Context;

public class SpeechEngineGenerator {
    private static SpeechEngine instance;

    /** There are no native libraries to load; always ready. */
    public static boolean PrepareEnvironment(Context context, Application application) {
        return true;
    }

    public static synchronized SpeechEngine getInstance() {
        if (instance == null) instance = new SpeechEngine();
        return instance;
    }
}
