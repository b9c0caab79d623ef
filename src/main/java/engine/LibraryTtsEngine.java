/*
 * Wraps a platform TextToSpeech bound to the companion package. init loads the config and starts
 * an asynchronous bind. The bind callback records the status, creates the SpeechSynthesizer on the
 * first success (or points the existing one at the new TextToSpeech), and reports the result to
 * initListener. speakText refuses until the status is SUCCESS, then merges the config bundle with
 * the per-call parameters. restart rebinds, while reload only updates speed and stream in place.
 */
package engine;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.speech.tts.SynthesisCallback;

import java.util.HashMap;

import app.tts.TtsEngineConfig;
import app.tts2.SpeechSynthesizer;
import tts.TtsEngine;
import tts.engine.TtsConfig;
import tts.engine.TtsInitCallback;
import ttsparams.TtsParamsBuilder;

/**
 * The speech library engines (the app's own voice and the volc and xunfei voices). They are served
 * by the companion's TTS service; every utterance carries the chosen voice and its settings from
 * TtsConfig (TtsEngineConfig.buildEngineBundle), read again on reload.
 */
public class LibraryTtsEngine extends TtsEngine {
    public ImeService service;
    public TtsInitCallback initListener;
    public TextToSpeech tts;
    public SpeechSynthesizer speaker;
    /**
     * This field is set by speak(SynthesisCallback) and read from the speaker's progress events.
     * While it is null, those events are dropped.
     */
    public SynthesisCallback callback;
    public TtsConfig config;
    /**
     * TextToSpeech.SUCCESS once the engine is bound; ERROR before that and after stop.
     */
    public int status = TextToSpeech.ERROR;

    public LibraryTtsEngine(ImeService service, TtsInitCallback initListener) {
        this.service = service;
        this.initListener = initListener;
        init(service);
    }

    @Override
    public void init(Context context) {
        config = TtsConfig.load(context);
        // The status is reset before binding, so speakText fails until the bind callback reports
        // success.
        status = TextToSpeech.ERROR;
        tts = new TextToSpeech(context, initStatus -> {
            status = initStatus;
            if (initStatus == TextToSpeech.SUCCESS) {
                // The speaker is created once and kept across restarts, so the progress listener
                // set here stays attached. Later successful binds hand it the new TextToSpeech
                // instead.
                if (speaker == null) {
                    speaker = new SpeechSynthesizer(service, tts, false, config.speedRatio, config.accessibleVolume);
                    speaker.setUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            if (callback != null) callback.onStart(utteranceId);
                        }

                        @Override
                        public void onDone(String utteranceId) {
                            if (callback != null) callback.onDone(utteranceId);
                        }

                        @Override
                        public void onError(String utteranceId) {
                            if (callback != null) callback.onError(utteranceId);
                        }
                    });
                } else {
                    speaker.updateEngine(service, tts, false, config.speedRatio);
                }
            }
            // The listener hears every bind result, success or failure, after the speaker has been
            // prepared.
            if (initListener != null) {
                initListener.onInit(initStatus);
            }
        }, TtsEngineConfig.VOICEBACK_PACKAGE);
    }

    /**
     * 重新绑定引擎
     */
    public void restart() {
        // The old binding is shut down before init replaces the field with a new TextToSpeech.
        stop();
        init(service);
    }

    @Override
    public void reload() {
        // The config is re-read without rebinding. The next speakText builds its bundle from the
        // new config, and the existing speaker gets the new speed and stream setting.
        config = TtsConfig.load(service);
        if (speaker != null) {
            speaker.setSpeedRatio(config.speedRatio);
            speaker.setUseAccessibilityStream(config.accessibleVolume);
        }
    }

    @Override
    public void stop() {
        status = TextToSpeech.ERROR;
        // tts is never null here, because the constructor runs init, which assigns it.
        tts.shutdown();
    }

    @Override
    public int getState() {
        return status;
    }

    @Override
    public int speakText(String text, int queueMode, HashMap<String, String> params) {
        // Before a successful bind, or after stop, this returns ERROR without touching the
        // speaker.
        if (status != TextToSpeech.SUCCESS) {
            return TextToSpeech.ERROR;
        }
        Bundle bundle = TtsEngineConfig.buildEngineBundle(config);
        // The per-call parameters are added last, so any key they share with the config bundle
        // overrides the config value.
        bundle.putAll(TtsParamsBuilder.build(params, TtsEngineConfig.VOICEBACK_PACKAGE));
        // The caller's utterance id is used when given; otherwise the current time in
        // milliseconds, as a string, becomes the id.
        String id = bundle.getString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(System.currentTimeMillis()));
        return speaker.speak(text, queueMode, bundle, id);
    }

    @Override
    public int speak(SynthesisCallback synthesisCallback) {
        // Nothing is spoken here. This only registers the callback for later progress events and
        // returns 0.
        this.callback = synthesisCallback;
        return 0;
    }
}
