/*
 * Static debug and error logging under one tag with a fixed prefix; empty messages are dropped,
 * and nothing is written while enabled is false.
 */
package com.evrovan.speech.endpoint;

import android.text.TextUtils;
import android.util.Log;

public class Logger {
  
  static private boolean enabled = false;
  static private String prefix = "-->";
  
  public static void logDebug(String text) {
    if (TextUtils.isEmpty(text)) return;
    if (enabled) {
      Log.d("VoiceKit", prefix + text);
    }
  }
  
  public static void logError(String text) {
    if (TextUtils.isEmpty(text)) return;
    if (enabled) {
      Log.e("VoiceKit", prefix + text);
    }
  }
}
