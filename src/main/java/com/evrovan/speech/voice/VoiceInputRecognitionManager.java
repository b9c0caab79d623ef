/*
 * Exposes one process-wide VoiceInputController through a lazily created singleton and forwards
 * the start, stop and destroy calls to it unchanged.
 */
package com.evrovan.speech.voice;

import android.content.Context;

public class VoiceInputRecognitionManager
{
    private static volatile VoiceInputRecognitionManager instance = null;  
    private VoiceInputController controller;  
    private VoiceInputRecognitionManager(Context context)  
    {  
        controller = new VoiceInputController(context);  
    }  
  
    /**
     * Only the context from the first call is kept; later arguments are ignored. The volatile
     * field and the second null check inside the lock make sure only one instance is built even
     * when threads race.
     */
    public static VoiceInputRecognitionManager getInstance(Context context)  
    {  
        if (instance == null)  
        {  
            synchronized (VoiceInputRecognitionManager.class)  
            {  
                if (instance == null)  
                {  
                    instance = new VoiceInputRecognitionManager(context);  
                }  
            }  
        }  
        return instance;  
    }  
  
    public void destroyVoiceInput()  
    {  
        controller.release();  
    }  
  
    public void startVoiceInput(OnVoiceInputListener listener)  
    {  
        controller.startListening(listener);  
    }  
  
    public void stopVoiceInput()  
    {  
        controller.stopRecording();  
    }  
}
