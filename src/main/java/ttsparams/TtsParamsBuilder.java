package ttsparams;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the string parameters of a speak request into the typed Bundle TextToSpeech takes: the
 * utterance id and feature flags stay strings, stream and session become ints, volume and pan
 * floats (a value that does not parse is left out). Keys starting with the engine's package name
 * are handed to that engine as they are.
 */
public class TtsParamsBuilder {

    public static Bundle build(HashMap<String, String> params, String enginePkg) {
        Bundle bundle = new Bundle();
        if (params == null) {
            return bundle;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key == null || value == null) {
                continue;
            }
            try {
                if (key.equals(TextToSpeech.Engine.KEY_PARAM_STREAM)
                        || key.equals(TextToSpeech.Engine.KEY_PARAM_SESSION_ID)) {
                    bundle.putInt(key, Integer.parseInt(value));
                } else if (key.equals(TextToSpeech.Engine.KEY_PARAM_VOLUME)
                        || key.equals(TextToSpeech.Engine.KEY_PARAM_PAN)) {
                    bundle.putFloat(key, Float.parseFloat(value));
                } else if (key.equals(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID)
                        || key.equals(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS)
                        || key.equals(TextToSpeech.Engine.KEY_FEATURE_EMBEDDED_SYNTHESIS)
                        || key.equals(TextToSpeech.Engine.KEY_FEATURE_NETWORK_TIMEOUT_MS)
                        || key.equals(TextToSpeech.Engine.KEY_FEATURE_NETWORK_RETRIES_COUNT)
                        || (!TextUtils.isEmpty(enginePkg) && key.startsWith(enginePkg))) {
                    bundle.putString(key, value);
                }
            } catch (NumberFormatException e) {
                // left out, as the platform does with a malformed number
            }
        }
        return bundle;
    }
}
