/*
 * Chooses a speech engine from the "tts_library_package" preference and swaps it whenever that
 * preference changes. It keeps one SynthesisCallback that tells the phrase helper when speech
 * starts and finishes. The constructor must create the engine before registering the callback, and
 * the listener repeats that order for each new engine before reloading it. While the preference
 * holds "toReading", speak sends text to the service itself; otherwise it sends text to the
 * current engine.
 */
package tts;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.speech.tts.SynthesisCallback;

import app.tts.TtsEngineConfig;
import engine.LibraryTtsEngine;
import tts.engine.SystemTtsEngine;
import tts.engine.TtsInitCallback;
import tts.engine.VivoTtsEngine;

import java.util.HashMap;

public class TtsManager {
    public ImeService service;
    public TtsEngine engine;
    public TtsInitCallback engineConfig;
    public SharedPreferences prefs;
    /**
     * The speaking-state callback, kept so that every engine built later gets it too.
     */
    public SynthesisCallback synthesisCallback;

    public TtsManager(ImeService service, TtsInitCallback engineConfig) {
        this.service = service;
        this.engineConfig = engineConfig;
        prefs = SharedPrefsUtils.getPreferences(service.getApplicationContext(), "ime_config_file");
        String engineName = (String) SharedPrefsUtils.getPreferenceValueFrom(prefs, "tts_library_package", "toReading");
        if (engineName != null) {
            createEngine(engineName);
        }

        // prefListener is a field initializer, so it already exists when the constructor body
        // registers it.
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
        //注册发声回调
        engine.speak(synthesisCallback = new SynthesisCallback() {
            @Override
            public void onStart(String s) {
                TtsManager.this.service.getPhraseHelper().onSpeechStarted();
            }

            @Override
            public void onError(String s) {
            }

            @Override
            public void onDone(String s) {
                TtsManager.this.service.getPhraseHelper().onSpeechFinished();
                // Finished speech also clears needsRefresh on the static ImeService instance.
                ImeService.getInstance().needsRefresh = false;
            }
        });
    }

    /**
     * 引擎工厂方法，根据包名初始化不同的实现
     * @param engineName 包名
     */
    public final void createEngine(String engineName) {
        // Names the library supports get LibraryTtsEngine, the vivo name gets VivoTtsEngine, and
        // every other name falls back to SystemTtsEngine.
        if (TtsEngineConfig.isSupportedEngine(engineName)) {
            engine = new LibraryTtsEngine(service, engineConfig);
        } else if (engineName.equals("com.wellelor.vivo")) {  //vivo 系统引擎单独处理
            engine = new VivoTtsEngine(service, engineConfig);
        }else{
            engine = new SystemTtsEngine(service, engineConfig);
        }
    }

    /**
     * 检查是否使用假TTS引擎。
     * @return true如果使用的是假TTS引擎，否则false。
     */
    public boolean usesFakeTts() {
        String engineName = prefs.getString("tts_library_package", "toReading");
        // Only these two package names count as fake engines.
        return engineName.equals("com.wellelor.input_sogou.fake_volc_tts")
                || engineName.equals("com.wellelor.fake_xunfei_ai_kit_tts");
    }

    /**
     * config文件更改语音引擎监听器
     */
    public SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // The old engine is stopped before a new one replaces it, and the stored callback is
            // attached again. The new engine gets reload, not init. The fallback name here differs
            // from the constructor's "toReading".
            if (key.equals("tts_library_package")) {
                if (engine != null) {
                    engine.getState();
                    engine.stop();
                }
                createEngine(sharedPreferences.getString("tts_library_package", "com.wellelor.input_sogou"));
                engine.speak(synthesisCallback);
                engine.reload();
            } else if (key.equals("speed_ratio") && engine != null)
                engine.reload();
        }
    };

    /**
     * 解绑引擎工作配置文件config改变监听
     */
    public void unregisterListener(){
        prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
    }

    public void attachContext(Context app) {
        // Only the engine present at this moment receives the context; engines built later by the
        // listener get reload instead.
        if (engine != null) {
            engine.init(app);
        }
    }

    /**
     * 重启TTS引擎
     */
    public void restartEngine() {
        // Only LibraryTtsEngine restarts; other engines are left unchanged.
        if (engine instanceof LibraryTtsEngine) {
            ((LibraryTtsEngine) engine).restart();
        }
    }

    public void stopEngine() {
        if (engine != null) {
            engine.stop();
        }
    }

    public int speak(String text, int queueMode, HashMap<String, String> params) {
        String engineName = prefs.getString("tts_library_package", "toReading");
        // "toReading" bypasses the engine and returns 0, as does a missing engine. Otherwise the
        // engine's speakText result is returned.
        if (engineName.equals("toReading")) {
            service.speak(text);
            return 0;
        }
        if (engine != null)
            return engine.speakText(text, queueMode, params);
        return 0;
    }

    public int getEngineStatus() {
        // Reports 0 when no engine exists.
        if (engine != null)
            return engine.getState();
        return 0;
    }


}
