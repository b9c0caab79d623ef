/*
 * Writes the voice-input language and automatic gain control choices into the shared
 * SettingManager, which VoiceInputRecognizer reads each time it starts. A language's realValue is
 * stored as the speech area index, and startRecognition later maps it to an engine type, e.g.
 * ENGLISH is 1, which becomes type 2. A null language still writes index 0 through PUTONGHUA.
 */
package com.evrovan.speech.voice;

import android.content.Context;

import com.sohu.inputmethod.settings.SettingManager;

public class VoiceInputSettingManager
{
    public enum Language {  
        PUTONGHUA(0),
        ENGLISH(1),
        CANTONESE(2),
        CHINESE_TO_ENGLISH(3);

        public int realValue;
        private Language(int value) {
            realValue = value;
        }
    };

    private static volatile VoiceInputSettingManager instance = null;  

    private VoiceInputSettingManager()
    {
    }
    
    public static VoiceInputSettingManager getInstance()  
    {  
        if (instance == null)  
        {  
            synchronized (VoiceInputSettingManager.class)  
            {  
                if (instance == null)  
                {  
                    instance = new VoiceInputSettingManager();  
                }  
            }  
        }  
        return instance;  
    }

    public void setVoiceInputLanguage(Context context, Language language)
    {
        if (language == null)
            language = Language.PUTONGHUA;
        SettingManager.getInstance(context).setSpeechAreaIndex(language.realValue, false, true);
    }

    public void setVoiceAgcEnabled(Context context, boolean enable)
    {
        SettingManager.getInstance(context).setIsEnableAgc(enable, false, true);
    }
}
