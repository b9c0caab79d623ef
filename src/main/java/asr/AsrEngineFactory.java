/*
 * Picks the speech recognition engine for the IME from the voice_recognizer_engine setting, which
 * is read again on each create call. Both volc values share CloudSpeechRecognizer, which receives
 * the value itself. onInitialize runs before the engine is returned, so callers always get an
 * initialized engine.
 */
package asr;

import com.wellelor.input_sogou.service.ImeService;

import app.audio.CloudSpeechRecognizer;
import app.ime.core.ImeSettings;
import app.speech.VivoBigModelInput;
import app.speech.VivoSpeechInput;
import app.voice.VoiceInputHelper;

/**
 * Makes the engine chosen in the setting voice_recognizer_engine (values of the array
 * speech_engine_values). Any other value, the default "sogou_by" included, gets the built-in
 * recognizer.
 */
public class AsrEngineFactory {

    public static BaseAsrEngine create(ImeService ime, AsrListener listener) {
        String name = ImeSettings.getInstance(ime).getVoiceRecognizerEngine();
        BaseAsrEngine engine;
        switch (name) {
            case "vivo_speech_recognition":
                engine = new VivoSpeechInput(ime, listener);
                break;
            case "vivo_big_model_speech_recognition":
                engine = new VivoBigModelInput(ime, listener);
                break;
            case "volc_big_model_speech_recognition":
            case "volc_model_speech_recognition":
                engine = new CloudSpeechRecognizer(ime, listener, name);
                break;
            default:
                engine = new VoiceInputHelper(ime, listener);
                break;
        }
        // Runs once here, so engines can rely on it happening before any startRecognition.
        engine.onInitialize();
        return engine;
    }
}
