/*
 * Speaks text through a platform TextToSpeech engine, picked by the package name saved in the
 * "ime_config_file" preferences and wrapped in a SpeechSynthesizer. initTts builds the
 * TextToSpeech. Its asynchronous init callback records the status, creates or updates the
 * synthesizer with the saved speed ratio, notifies initListener, and routes start and done events
 * to the callback stored by speak. speak must be called to receive those events, and speakText
 * does nothing until the synthesizer exists.
 */
package tts.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import app.tts2.SpeechSynthesizer;
import app.tts2.TtsEngineLookup;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.SettingsProviderUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.speech.tts.SynthesisCallback;
import ttsparams.TtsParamsBuilder;
import tts.TtsEngine;

import java.util.HashMap;

/**
 * 系统TTS 发音
 */
public class SystemTtsEngine extends TtsEngine {

    /**
     * Starts at 0, which equals TextToSpeech.SUCCESS. Before the init callback fires, speakText
     * therefore takes the success branch, and only the null engine check keeps it from speaking.
     */
    public int status;
    public SpeechSynthesizer engine;
    public SynthesisCallback callback;
    public TextToSpeech tts;
    public TtsInitCallback initListener;
    public ImeService service;
    public SharedPreferences prefs;

    public SystemTtsEngine(ImeService service, TtsInitCallback initListener) {
        this.service = service;
        this.initListener = initListener;
        initTts(service);
    }

    @Override
    public void init(Context context) {
        initTts(context);
    }

    @Override
    public void reload() {
        if (engine != null) {
            // speed_ratio is stored as a string, so "1.5" becomes 1.5f. A non-numeric value throws
            // NumberFormatException here and in the init callback.
            float ratio = Float.parseFloat((String) SharedPrefsUtils.getPreferenceValueFrom(prefs,
                    "speed_ratio",
                    "1.0"));
            engine.setSpeedRatio(ratio);
        }
    }

    @Override
    public int speak(SynthesisCallback bySynthesisCallback) {
        this.callback = bySynthesisCallback;
        return 0;
    }

    @Override
    public void stop() {
        if (engine != null) {
            engine.shutdown();
        }
        // The TextToSpeech instance is shut down as well, so init must run again before any
        // further speaking.
        tts.shutdown();
    }

    @Override
    public int speakText(String text, int queueMode, HashMap<String, String> mTtsProperties) {
        int result = queueMode;
        if (status == TextToSpeech.SUCCESS) {
            if (engine != null) {
                // The id is the current time in milliseconds as text and is written into
                // mTtsProperties, so that map must be non-null and mutable. Two calls in the same
                // millisecond get the same id.
                String id = System.currentTimeMillis() + "";
                mTtsProperties.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
                engine.speak(text, result,
                        TtsParamsBuilder.build(mTtsProperties,
                                TtsEngineLookup.getCurrentEngine(tts)), id);
            }
        } else {
            // Text passed in while init has failed is neither spoken nor kept; this call only
            // restarts setup.
            initTts(service);
        }
        // The return value is queueMode itself, not an engine status.
        return result;
    }

    @Override
    public int getState() {
        if (engine != null) {
            engine.stop();
        }
        return 0;
    }

    public void initTts(Context context) {
        prefs = SharedPrefsUtils.getPreferences(context.getApplicationContext(),
                "ime_config_file");
        String packageName = (String) SharedPrefsUtils.getPreferenceValueFrom(prefs,
                TtsConfig.TTS_LIBRARY_PACKAGE_KEY,
                "com.wellelor.voiceback");
        if (tts != null) {
            tts.shutdown();
        }
        tts = new TextToSpeech(context, status -> {
            this.status = status;
            // 获取配置的发音参数
            float ratio = Float.parseFloat((String) SharedPrefsUtils.getPreferenceValueFrom(prefs,
                    "speed_ratio",
                    "1.0"));
            if (engine == null) {
                engine = new SpeechSynthesizer(service, tts, false, ratio,
                        SettingsProviderUtils.isUseAccessibilityStream(context));
            } else {
                engine.updateEngine(service, tts, false, ratio);
                engine.setUseAccessibilityStream(SettingsProviderUtils.isUseAccessibilityStream(context));
            }
            if (initListener != null) {
                initListener.onInit(status);
            }
            // The listener is installed again on every init and ignores errors. It reads callback
            // when each event arrives, so a later speak call redirects events for utterances
            // already under way.
            engine.setUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    if (callback != null) {
                        callback.onStart(utteranceId);
                    }
                }

                @Override
                public void onDone(String utteranceId) {
                    if (callback != null) {
                        callback.onDone(utteranceId);
                    }
                }

                @Override
                public void onError(String utteranceId) {
                }
            });
        }, packageName);
        // These attributes are set right after construction, before the init callback has run. The
        // accessibility setting is read again inside the callback for the synthesizer.
        if (SettingsProviderUtils.isUseAccessibilityStream(context)) {
            tts.setAudioAttributes((new AudioAttributes.Builder())
                    .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                    .build());
        } else {
            tts.setAudioAttributes((new AudioAttributes.Builder())
                    .setUsage(AudioAttributes.USAGE_UNKNOWN)
                    .build());
        }

    }
}
