/*
 * Packs a TtsConfig into a Bundle of engine parameters under fixed string keys, and checks whether
 * a package name is one of three supported engines. buildEngineBundle names the target engine
 * under tts_engine, then writes the general, English and engine-specific settings side by side.
 * Every bundle therefore carries all of them, whichever engine is chosen.
 */
package app.tts;

import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;

import tts.engine.TtsConfig;

public class TtsEngineConfig {
    public static final String VOICEBACK_PACKAGE = "com.wellelor.voiceback";
    public static final String FAKE_VOLC_TTS_PACKAGE = "com.wellelor.fake_volc_tts";

    /**
     * Exact, case-sensitive comparison; TextUtils.equals gives false for a null name against these
     * non-null strings.
     */
    public static boolean isSupportedEngine(String packageName) {
        return TextUtils.equals(packageName, "com.wellelor.input_sogou")
                || TextUtils.equals(packageName, "com.wellelor.input_sogou.fake_volc_tts")
                || TextUtils.equals(packageName, "com.wellelor.fake_xunfei_ai_kit_tts");
    }

    public static Bundle buildEngineBundle(TtsConfig ttsConfig) {
        Bundle params = new Bundle();
        // A config naming the second supported package maps to FAKE_VOLC_TTS_PACKAGE, a different
        // string, and the third maps to itself. Anything else, including null, falls back to
        // VOICEBACK_PACKAGE, so a config naming the first supported package also gets
        // VOICEBACK_PACKAGE.
        String voiceEngine = TextUtils.equals(ttsConfig.packageName, "com.wellelor.input_sogou.fake_volc_tts")
                ? FAKE_VOLC_TTS_PACKAGE
                : TextUtils.equals(ttsConfig.packageName, "com.wellelor.fake_xunfei_ai_kit_tts")
                        ? "com.wellelor.fake_xunfei_ai_kit_tts" : VOICEBACK_PACKAGE;
        params.putString("tts_engine", voiceEngine);
        params.putString("role", ttsConfig.role);
        params.putInt("volume", ttsConfig.volume);
        params.putInt("pitch", ttsConfig.pitch);
        params.putInt("rate", ttsConfig.rate);
        params.putInt("speed_up_pitch", ttsConfig.speedUpPitch);
        params.putInt("digit_style", ttsConfig.digitStyle);
        params.putFloat("speed_ratio", ttsConfig.speedRatio);
        params.putFloat("volume_enhance", ttsConfig.volumeEnhance);

        params.putString("eng_role", ttsConfig.engRole);
        params.putInt("eng_volume", ttsConfig.engVolume);
        params.putInt("eng_pitch", ttsConfig.engPitch);
        params.putInt("eng_rate", ttsConfig.engRate);
        params.putInt("eng_word_style", ttsConfig.engWordStyle);
        params.putInt("eng_speed_up_pitch", ttsConfig.engSpeedUpPitch);
        // 启动无障碍音量调节功能
        params.putInt("streamType", ttsConfig.accessibleVolume ?
                AudioManager.STREAM_ACCESSIBILITY : AudioManager.STREAM_MUSIC);

        // Volc TTS 参数
        params.putString("volc_role", ttsConfig.volcRole);
        params.putInt("volc_volume", ttsConfig.volcVolume);
        params.putInt("volc_pitch", ttsConfig.volcPitch);
        params.putInt("volc_speed_up_pitch", ttsConfig.volcSpeedUpPitch);
        // volcSpeed is written under volc_rate, so the key name and the field name differ.
        params.putInt("volc_rate", ttsConfig.volcSpeed);
        params.putString("volc_emotion", ttsConfig.volcEmotion);

        // Xunfei AI Kit TTS 参数
        params.putString("xunfei_aikit_tts_role", ttsConfig.xunfeiRole);
        params.putInt("xunfei_aikit_tts_volume", ttsConfig.xunfeiVolume);
        params.putInt("xunfei_aikit_tts_pitch", ttsConfig.xunfeiPitch);
        params.putInt("xunfei_aikit_tts_speed_up_pitch", ttsConfig.xunfeiSpeedUpPitch);
        params.putInt("xunfei_aikit_tts_speed", ttsConfig.xunfeiSpeed);
        // wordStyle and numberStyle come from unprefixed config fields but go under the
        // xunfei_aikit_tts keys; digitStyle and engWordStyle are written separately above.
        params.putInt("xunfei_aikit_tts_word_style", ttsConfig.wordStyle);
        params.putInt("xunfei_aikit_tts_number_style", ttsConfig.numberStyle);
        return params;
    }
}
