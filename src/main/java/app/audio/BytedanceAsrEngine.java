package app.audio;

import com.bytedance.speech.speechengine.SpeechEngine;
import com.bytedance.speech.speechengine.SpeechEngineGenerator;
import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;

import app.ime.core.ImeSettings;
import app.net.AesCipherUtil;

/**
 * The Volcengine speech SDK's recogniser, shared by the cloud recognizers: start(engineName) sets
 * it up for that engine ("volc_model_speech_recognition": streaming ASR; otherwise the big model),
 * startRecognition(continuous) starts a session, and the SDK's messages go to the AsrCallback.
 */
public class BytedanceAsrEngine implements SpeechEngine.SpeechListener {

    /** What the engine reports; onResult gets the SDK's result JSON. */
    public interface AsrCallback {
        void onError(int code, String message);

        void onReady();

        void onErrorMessage(String message);

        void onResult(String text, boolean endOfUtterance);

        void onEngineStarted();

        void onEngineStopped();

        void onStopped();
    }

    private static BytedanceAsrEngine instance;

    private final ImeService ime;
    private SpeechEngine speechEngine;
    private AsrCallback callback;
    private String engineName;
    private int initResult = -1;

    private BytedanceAsrEngine(ImeService ime) {
        this.ime = ime;
    }

    public static synchronized BytedanceAsrEngine getInstance(ImeService ime) {
        if (instance == null || instance.ime != ime) {
            if (instance != null && instance.speechEngine != null) {
                instance.speechEngine.destroyEngine();
                instance.speechEngine = null;
                instance.initResult = -1;
            }
            instance = new BytedanceAsrEngine(ime);
        }
        return instance;
    }

    public void setListener(AsrCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the engine up for engineName; a later call with the same name keeps it. appid and
     * token come from the remote config, decrypted.
     */
    public void start(String engineName) {
        if (initResult == 0 && engineName.equals(this.engineName)) return;
        this.engineName = engineName;
        SpeechEngineGenerator.PrepareEnvironment(ime.getApplicationContext(), ime.getApplication());
        if (speechEngine == null) {
            speechEngine = SpeechEngineGenerator.getInstance();
            speechEngine.createEngine();
            speechEngine.setContext(ime.getApplicationContext());
        }
        speechEngine.setOptionString("engine_name", "asr");
        speechEngine.setOptionString("uid", ImeUtils.getOrCreateUuid(ime));
        speechEngine.setOptionString("recorder_data_source_type", "Recorder");
        speechEngine.setOptionString("asr_address", "wss://openspeech.bytedance.com");
        if (engineName.equals("volc_model_speech_recognition")) {
            speechEngine.setOptionString("asr_uri", "/api/v2/asr");
            speechEngine.setOptionString("asr_cluster", "volcengine_streaming_common");
        } else {
            speechEngine.setOptionString("asr_uri", "/api/v3/sauc/bigmodel_nostream");
            speechEngine.setOptionString("resource_id", "volc.bigasr.sauc.duration");
            speechEngine.setOptionInt("protocol_type", 1);
        }
        String appId = ime.bonusChecker == null ? "" : ime.bonusChecker.getConfigValue("volc_asr_engine_id");
        speechEngine.setOptionString("appid", AesCipherUtil.decryptString(ime, appId));
        String token = ime.bonusChecker == null ? "" : ime.bonusChecker.getConfigValue("volc_asr_engine_key_token");
        speechEngine.setOptionString("token", AesCipherUtil.decryptString(ime, token));
        speechEngine.setOptionInt("asr_max_retry_times", 3);
        speechEngine.setOptionBoolean("asr_show_utterances", true);
        initResult = speechEngine.initEngine();
        if (initResult == 0) {
            speechEngine.setListener(this);
        }
    }

    /**
     * Returns 0 when the session has started, else the SDK's error (or -1 when the engine is not
     * set up). Punctuation follows the settings at every start.
     */
    public int startRecognition(boolean continuous) {
        if (initResult != 0) return initResult;
        speechEngine.setListener(this);
        ImeSettings settings = ImeSettings.getInstance(ime);
        speechEngine.setOptionBoolean("asr_show_nlu_punctuation", (Boolean) settings.getPreference(
                ime.getString(R.string.pref_add_punctuation_automatically), Boolean.TRUE));
        speechEngine.setOptionBoolean("asr_disable_end_punc", (Boolean) settings.getPreference(
                ime.getString(R.string.pref_no_punctuation_at_the_end), Boolean.FALSE));
        speechEngine.setOptionBoolean("asr_auto_stop", !continuous);
        int ret = speechEngine.sendDirective(2001, "");
        if (ret != 0) return ret;
        return speechEngine.sendDirective(1000, "");
    }

    public int sendDirective(int directive, String data) {
        return speechEngine == null ? -1 : speechEngine.sendDirective(directive, data);
    }

    @Override
    public void onSpeechMessage(int type, byte[] data, int len) {
        AsrCallback cb = callback;
        if (cb == null) return;
        String message = new String(data);
        switch (type) {
            case 2301:
                cb.onReady();
                break;
            case 1001:
                cb.onEngineStarted();
                break;
            case 1002:
                cb.onEngineStopped();
                cb.onStopped();
                break;
            case 1003:
                cb.onErrorMessage(message);
                break;
            case 1201:
                cb.onResult(message, false);
                break;
            case 1204:
                cb.onResult(message, true);
                break;
            default:
                break;
        }
    }
}
