/*
 * Holds the text-to-speech engine that the input method speaks through, as a process-wide
 * singleton. init must run first: it reads the speech settings, creates the engine, loads the
 * pronunciation dictionary and the symbol word map, and only then sets ready under lock. inputText
 * refuses to speak until ready is true, and updateSettings does nothing before an engine exists.
 * release shuts the engine down and clears the singleton, so the next getInstance starts fresh.
 */
package app.ime.input2;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.SettingsProviderUtils;

import java.io.InputStream;

import app.tts2.TtsManager;

public class ImeEngineManager {
    public static ImeEngineManager instance;
    public TtsManager engine ;
	public ImeService service;

    public static final int DELAY_MS = 3500 ;
    public volatile boolean ready = false ;
    public Object lock = new Object() ;

    public static final int DEFAULT_MODE = KeySpeechHelper.MODE_CHAR;

    public static ImeEngineManager getInstance() {
        if (instance == null) {
            instance = new ImeEngineManager();
        }

        return instance;
    }
    public TtsManager getEngine(){
    	return engine ;
    }


    public void init(ImeService service) {
        this.service = service ;
        
        final boolean inne = SettingsProviderUtils.isNotDefaultEngine(service);
        final boolean ttsAccessibility = SettingsProviderUtils.isUseAccessibilityStream(service);
        final float speedRatio = SettingsProviderUtils.getSpeedRatio(service);
        // The stored third-party speed is a percentage, so 150 becomes a rate of 1.5.
        final float rate = SettingsProviderUtils.getTtsThirdSpeed(service) / 100f;
        final boolean ac = SettingsProviderUtils.isAudioFocus(service);
        final boolean enforced = SettingsProviderUtils.isTtsLowLatency(service);
        
        this.engine = new TtsManager(service, inne, ttsAccessibility, speedRatio, rate);
        service.getPhraseHelper().setAudioFocus(ac);
        engine.setAudibilityEnforced(enforced) ;
        
        AssetManager am = service.getAssets() ;
        InputStream is = null ;
        InputStream vis = null ;
        // Both streams must open and both loads must succeed before ready turns true. Any
        // exception leaves ready false, so inputText keeps returning false.
        try {
        	 is = am.open("expindex.txt") ;
        	 vis = am.open("expvalue.txt") ;
        	 engine.loadDictionary(is, vis) ;
        	 engine.loadWordMap(R.array.symbol_array, R.array.symbol_readable_array) ;
        	 is.close() ;
        	 vis.close() ;
        	 
        	 synchronized (lock) {
        		 ready = true ;
             }
        } catch (Exception e) {
        	synchronized (lock) {
        		ready = false ;
            }
        	e.printStackTrace();
        }
             
    }
    /**
     * Pushes the current stored settings onto the existing engine without recreating it or
     * reloading its dictionaries.
     */
    public void updateSettings(Context context){
        if(engine == null){
        	return;
        }
    	final boolean inne = SettingsProviderUtils.isNotDefaultEngine(context);
        final boolean ttsAccessibility = SettingsProviderUtils.isUseAccessibilityStream(context);
        final float speedRatio = SettingsProviderUtils.getSpeedRatio(context);
        final float rate = SettingsProviderUtils.getTtsThirdSpeed(context) / 100f;
        final boolean ac = SettingsProviderUtils.isAudioFocus(context);
        final boolean enforced = SettingsProviderUtils.isTtsLowLatency(context);
    	service.getPhraseHelper().setAudioFocus(ac);        
    	engine.configureEngine(inne);
    	engine.setRateScale(rate);
    	engine.setAccessibilityMode(ttsAccessibility);
    	engine.setVolume(speedRatio);
    	engine.setAudibilityEnforced(enforced);

    }
    public void release() {
        engine.shutdown();
        synchronized (lock) {
    		 ready = false ;
        }
        // Clearing the static reference makes the next getInstance build a new manager, and that
        // manager needs init again.
        instance = null ;
    }

    /**
     * Returns false only when the engine is not ready; null or empty text returns true without
     * speaking. Any speech in progress is stopped before the new text starts.
     */
    public boolean inputText(String text, int mode) {
        if (!ready)
            return false ;

        synchronized (lock) {
            if (!TextUtils.isEmpty(text)) {
            	resetEngine() ;
                // Speak and spell modes pass the mode through unchanged. Every other mode,
                // MODE_NORMAL included, is spoken with MODE_CHAR as the third argument.
                if (mode == KeySpeechHelper.MODE_SPEAK || mode == KeySpeechHelper.MODE_SPELL) {
                    engine.speakText(text, mode, mode);
                } else {
                    engine.speakText(text, mode, KeySpeechHelper.MODE_CHAR);
                }
            }
            return true;
		}
    }

    /**
     * Unlike inputText, neither this method nor commitWord checks ready or stops the current
     * speech.
     */
    public void commitText(String text) {
        engine.speakText(text, KeySpeechHelper.MODE_NORMAL, KeySpeechHelper.MODE_SPEAK);
    }

    public void commitWord(String word) {
        engine.speakText(word, KeySpeechHelper.MODE_NORMAL, KeySpeechHelper.MODE_SPEAK);
    }

    public void resetEngine() {
    	if(engine!=null)
    		engine.stopSpeaking() ;
    }
}
