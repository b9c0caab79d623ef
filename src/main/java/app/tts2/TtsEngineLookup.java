/*
 * Looks up TextToSpeech's getCurrentEngine once by reflection and calls it, returning its String
 * result, or null when lookup or call fails.
 */
package app.tts2;

import android.speech.tts.TextToSpeech;

import java.lang.reflect.Method;

public class TtsEngineLookup
{
  public static final Method GET_CURRENT_ENGINE_METHOD = ReflectionUtils.findMethod(TextToSpeech.class, "getCurrentEngine", new Class[0]);
  
  public static String getCurrentEngine(TextToSpeech textToSpeech)
  {
    return (String)ReflectionUtils.invokeMethod(textToSpeech, null, GET_CURRENT_ENGINE_METHOD, new Object[0]);
  }
}
