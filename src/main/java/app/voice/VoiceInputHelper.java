/*
 * Adapts a speech recognition manager to the BaseAsrEngine interface used by the input method
 * service. startRecognition checks record-audio, phone-state and network-state permissions in that
 * order and stops at the first one missing, either opening a permission screen or speaking a
 * prompt; otherwise it starts voice input with recognitionListener. That listener turns the
 * manager's callbacks into AsrListener calls for start, finish, results and errors, every error
 * carrying code -101. Stopping and releasing go to the manager obtained through getInstance for
 * the same service.
 */
package app.voice;

import android.Manifest;
import android.content.pm.PackageManager;

import asr.AsrListener;
import asr.BaseAsrEngine;

import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.evrovan.speech.voice.OnVoiceInputListener;
import com.evrovan.speech.voice.VoiceInputRecognitionManager;

import java.util.List;

public class VoiceInputHelper extends BaseAsrEngine {
    public ImeService imeService;
    public VoiceInputHelper(ImeService service, AsrListener listener) {
        super(listener);
        imeService = service;
    }

    @Override
    public void startRecognition(boolean isContinue) {
        // The base class call comes before the checks, so it runs even when a missing permission
        // stops the start.
        super.startRecognition(isContinue);
        if(imeService.checkSelfPermission(android.Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED){
            SystemHelper.startPermissionActivityForService(imeService, new String[]{android.Manifest.permission.RECORD_AUDIO});
            return;
        }

        if (imeService.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            SystemHelper.startPermissionActivityForService(imeService, new String[]{Manifest.permission.READ_PHONE_STATE});
            return;
        }
        // A missing network-state permission only triggers a spoken prompt; no permission screen
        // is opened.
        if (imeService.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            imeService.speak("请检查联网权限");
            return;
        }
        // Recognizer start failures are printed and reported to the listener like recognizer errors.
        try {
            VoiceInputRecognitionManager.getInstance(imeService).
              startVoiceInput(recognitionListener);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError(-101, e.toString());
        }
    }

    @Override
    public void onInitialize() {

    }
    @Override
    public void stopRecognition() {
        VoiceInputRecognitionManager.getInstance(imeService).stopVoiceInput();
    }

    @Override
    public void releaseVoiceInput() {
        VoiceInputRecognitionManager.getInstance(imeService).destroyVoiceInput();
    }
    public OnVoiceInputListener recognitionListener = new OnVoiceInputListener() {
        // Reset at each onBeginSpeech, so only the first non-empty final result of an utterance
        // reaches the listener and later non-empty ones are dropped.
        boolean hasSentFinalResult;
        @Override
        public void onBeginSpeech() {
            hasSentFinalResult = false;
            listener.onEngineStarted();
        }

        @Override
        public void onEndSpeech() {
            listener.onFinish();
        }

        @Override
        public void onRecognizeFinalResult(List<String> list) {
            if (list != null && list.size() > 0) {
                if (!hasSentFinalResult) {
                    listener.onResults(new String [] {list.get(0)});
                    hasSentFinalResult = true;
                }
            } else {
                // A null or empty list is still reported, as one empty string, and the flag does
                // not limit it.
                listener.onResults(new String [] {""});
            }
        }

        @Override
        public void onRecognizePartialResult(String s, boolean endTag) {
            // A partial result marked as the end is forwarded like a final one; it does not set
            // the flag, so a final result may still follow it.
            if (endTag) {
                listener.onResults(new String[] {s});
            }
        }

        @Override
        public void onVolumeChanged(float v) {

        }

        @Override
        public void onError(String s) {
            listener.onError(-101, s);
        }
    };
}
