/*
 * Keeps at most one VoiceInputRecognizer at a time. Each start checks a network setting, tears
 * down any earlier recognizer, and then builds a fresh one wired to the caller's listener. Stop
 * only ends recording, while release stops the engine and frees the recognizer.
 */
package com.evrovan.speech.voice;

import android.content.Context;
import android.widget.Toast;

import com.sohu.inputmethod.settings.SettingManager;

public class VoiceInputController
{
    private VoiceInputRecognizer recognizer;
    private Context context;
    
    public VoiceInputController(Context context)
    {
        this.context = context;
    }
    
    public void startListening(OnVoiceInputListener listener)
    {
        boolean isEnableNetworkAuthority = 
                SettingManager.getInstance(context).isAutoUpdateAlive();
        
        // When the setting is off, a short toast is shown and no recognizer is created, so the
        // listener gets no callback at all.
        if(!isEnableNetworkAuthority)
        {
            Toast.makeText(context, "输入法语音功能需要联网权限", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Releasing first detaches the old engine's callback and listener, so events from the
        // earlier session cannot reach the new listener.
        release();
        recognizer = new VoiceInputRecognizer(context);
        recognizer.setListener(listener);
        recognizer.startRecognition();
    }
    
    public void stopRecording()
    {
        if(recognizer != null)
        {
            recognizer.stopRecording();
        }
    }
    
    public void release()
    {
        if(recognizer != null)
        {
            recognizer.stopEngine();
            recognizer.release();
            recognizer = null;
        }
    }
}
