/*
 * Speaks text through the speech SDK's long-audio TTS engine, using voice, speed, volume, pitch
 * and emotion read from "ime_config_file" on every call. Setup runs in two asynchronous steps. The
 * constructor initialises the SDK, its success calls init to create and start the engine, and only
 * then does initListener get TextToSpeech.SUCCESS. The engine reports back to this object as its
 * ISynthesizeListener. onSpeakBegin clears the error state, onError replays the last text, and
 * onEnd reports completion with the id "finish" unless an error is pending.
 */
package tts.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import app.net.AesCipherUtil;
import com.wellelor.input_sogou.utlis.SettingsProviderUtils;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.wellelor.input_sogou.utlis.ToastUtils;
import com.wellelor.speech.tts.SynthesisCallback;
import com.umeng.umzid.R;
import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.api.SpeechSdk;
import com.vivo.speechsdk.tts.api.ISynthesizeListener;
import com.vivo.speechsdk.tts.api.TTSEngine;
import tts.TtsEngine;

import java.util.HashMap;

public class VivoTtsEngine extends TtsEngine implements ISynthesizeListener {
    /**
     * Stays null until SDK init succeeds and init runs, so stop, getState and speakText must wait
     * for onInit(SUCCESS).
     */
    public TTSEngine engine;
    public TtsInitCallback initListener;
    public Context context;
    /**
     * Set by speak(SynthesisCallback), which must run before speakText or onEnd, because both call
     * it without a null check.
     */
    public TextToSpeech.OnUtteranceCompletedListener utteranceListener;
    /**
     * This class never reads it; it only records the engine init outcome.
     */
    public boolean speaking = false;
    public boolean finished = false;

    public String lastText;
    public boolean errored = false;
    public int retryCount = 0;

    public VivoTtsEngine(Context context, TtsInitCallback initListener) {
        super();
        engine = null;
        this.context = context;
        this.initListener = initListener;
        // A fresh code is generated on every construction but is used only if none is stored yet.
        // Otherwise the stored value wins, so the id given to withVaid stays the same across
        // restarts.
        String random = SystemHelper.generateRandomCode();
        String finalRandom = random;

        String randomValue = (String) SharedPrefsUtils.getPreferenceValue(context, "keyFile",
                "random", "");

        if (TextUtils.isEmpty(randomValue)) {
            SharedPrefsUtils.putPreferenceValue(context, "keyFile", "random", finalRandom);
        } else {
            finalRandom = randomValue;
        }

        String finalRandom1 = finalRandom;
        SpeechSdk.SdkParams params = new SpeechSdk.SdkParams.Builder()
                .withVaid(finalRandom1)
                .withModel(Build.MODEL)
                .withSysVer(Build.VERSION.SDK_INT + "")
                .withAppVer("1.4.1")
                .withProduct(context.getString(R.string.app_name))
                .withAnVer(Build.VERSION.SDK_INT + "")
                .withNetEnable(true)
                .withDebugEnable(false)
                .withPkg(context.getPackageName())
                .add("key_save_audio_max_count", 1000)
                .add("key_work_dir", context.getCacheDir() + "/speechsdk")
                .build();
        // initListener is called without a null check here and in init, so it must be non-null.
        SpeechSdk.init(context, params, new InitListener() {
            @Override
            public void onSuccess() {
                init(context);
            }

            @Override
            public void onError(SpeechError p1) {
                // On failure a toast is shown and initListener is notified.
                ToastUtils.show(context, "初始化失败");
                initListener.onInit(TextToSpeech.ERROR);
            }
        });
    }

    /**
     * 初始化引擎
     */
    @Override
    public void init(Context context) {
        engine = TTSEngine.createEngine();
        Bundle bundle = new Bundle();
        int mode = 1;
        // Both values come from resource strings passed through decryptResourceString before they
        // go into the init bundle.
        bundle.putString("key_appid", AesCipherUtil.decryptResourceString(context, com.wellelor.input_sogou.R.string.vivo_id));
        bundle.putString("key_appkey", AesCipherUtil.decryptResourceString(context, com.wellelor.input_sogou.R.string.vivo_key));
        bundle.putInt("key_engine_mode", mode);
        bundle.putBoolean("key_preload_enable", true);
        bundle.putString("key_engine_type", "long_audio_synthesis_screen");

        engine.init(bundle, new InitListener() {
            @Override
            public void onSuccess() {
                speaking = true;
                initListener.onInit(TextToSpeech.SUCCESS);
            }

            @Override
            public void onError(SpeechError p1) {
                speaking = false;
                initListener.onInit(TextToSpeech.ERROR);
            }
        });
    }

    @Override
    public void reload() {

    }

    @Override
    public int speak(SynthesisCallback bySynthesisCallback) {
        // Only the callback's onDone is kept, wrapped as a completion listener, and every later
        // completion reaches it as "finish".
        utteranceListener = bySynthesisCallback::onDone;
        return 0;
    }

    @Override
    public void stop() {
        engine.destroy();
    }

    @Override
    public int speakText(String text, int queueMode, HashMap<String, String> properties) {
        // Newlines are stripped only for the empty check and for retries; the bundle still gets
        // the original text. For "\n\n", lastText is empty, so completion is reported at once and
        // nothing is spoken.
        lastText = text.replace("\n", "");
        if (TextUtils.isEmpty(lastText)) {
            utteranceListener.onUtteranceCompleted("finish");
            return TextToSpeech.SUCCESS;
        }
        finished = false;
        Bundle bundle = new Bundle();
        int sampleRate = 24000;
        bundle.putInt("key_sample_rate", sampleRate);
        bundle.putBoolean("key_is_play_sound", true);
        bundle.putString("key_text", text);
        bundle.putBoolean("key_audio_focus", false);
        bundle.putInt("key_tts_time_out", 5000);

        SharedPreferences sharedPreferences = SharedPrefsUtils.getPreferencesWithMode(context,
                "ime_config_file", Context.MODE_PRIVATE);

        // Settings are read on every call, so a change applies to the next utterance without
        // reload. Speed, volume and pitch default to 50, the speaker to a fixed id and the emotion
        // to an empty string. The casts require the stored values to be Integer and String.
        int speedValue = (int) SharedPrefsUtils.getPreferenceValueFrom(sharedPreferences,
                "pref_key_vivo_tts_speed",
                50);
        bundle.putInt("key_speed", speedValue);

        String roleValue = (String) SharedPrefsUtils.getPreferenceValueFrom(sharedPreferences,
                "pref_key_vivo_tts_role",
                "x2_F25");

        bundle.putString("key_speaker", roleValue);
        bundle.putFloat("key_play_speed", 1.0f);
        int volumeValue = (int) SharedPrefsUtils.getPreferenceValueFrom(sharedPreferences,
                "pref_key_vivo_tts_volume",
                50);
        bundle.putInt("key_volume", volumeValue);

        int pitchValue = (int) SharedPrefsUtils.getPreferenceValueFrom(sharedPreferences,
                "pref_key_vivo_tts_pitch",
                50);
        bundle.putInt("key_pitch", pitchValue);

        String emotionValue = (String) SharedPrefsUtils.getPreferenceValueFrom(sharedPreferences,
                "pref_key_vivo_tts_emotion",
                "");
        bundle.putString("key_emotion", emotionValue);
        // 播放流：无障碍流 10，媒体流 3
        if (SettingsProviderUtils.isUseAccessibilityStream(context)) {
            bundle.putInt("key_play_stream", 10);
        } else {
            bundle.putInt("key_play_stream",
                    3);
        }
        // Passing this makes the listener methods below drive completion and retries.
        engine.speak(bundle, this);
        return TextToSpeech.SUCCESS;
    }

    @Override
    public int getState() {
        // Stops the current playback, and the return value is always 0.
        engine.stop();
        return 0;
    }

    @Override
    public void onBufferProgress(int progress, int begin, int end, byte[] audioData) {
    }

    @Override
    public void onEvent(int eventType, Bundle data) {
    }

    @Override
    public void onSpeakBegin() {
        // A retry that starts playing resets the counter, so the retry limit counts consecutive
        // failures only.
        errored = false;
        retryCount = 0;
    }

    @Override
    public void onPlayProgress(int playedCount, int begin, int end) {
    }

    @Override
    public void onSpeakPaused() {
    }

    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onEnd() {
        // An onEnd that follows an error before any restart reports nothing. Completion then comes
        // from a later successful retry or from the final failure branch.
        if (!errored) {
            utteranceListener.onUtteranceCompleted("finish");
        }
    }

    @Override
    public void onPlayCompleted() {
    }

    @Override
    public void onError(SpeechError error) {
        // The retry replays lastText with newlines already removed. queueMode -1 and null
        // properties are ignored by speakText. After 5 failed retries a toast appears, and
        // completion is reported.
        errored = true;
        // 出错后最多重试 5 次
        if (retryCount < 5) {
            // Five consecutive errors take retryCount from 0 up to 5, and each one replays
            // lastText. A sixth finds 5, which is not below 5, and takes the else branch, so at
            // most six attempts are made in all.
            retryCount++;
            speakText(lastText, -1, null);
        } else {
            ToastUtils.show(context,"播放异常");
            utteranceListener.onUtteranceCompleted("finish");
        }
    }
}
