/*
 * Wraps a shared cloud recognition engine so the input service can drive it through BaseAsrEngine
 * while receiving the engine's callbacks as AsrCallback. startRecognition checks the points
 * balance kept in imeService.integralInfo and then posts startEngine to a Handler. stopRecognition
 * either sends directive 1100 to a recording engine or cancels a start that is still queued. Final
 * results arrive in onResult as JSON, trigger a reading-time charge whose callback refreshes that
 * shared balance, and reach the listener through deliverResult.
 */
package app.audio;

import android.os.Handler;

import asr.AsrListener;
import asr.BaseAsrEngine;

import com.wellelor.input_sogou.bean.IntegralBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.FileUtils;

import integral.IntegralPurchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端语音识别
 */
public class CloudSpeechRecognizer extends BaseAsrEngine implements BytedanceAsrEngine.AsrCallback {


    public ImeService imeService;
    public BytedanceAsrEngine engine;

    public String engineName;
    public boolean continuous = false;
    public long startTime;
    public boolean recording = false;
    public Handler handler = null;
    public Runnable pendingStart = null;

    /**
     * Passes engineName to the shared engine's start and only then registers this object as its
     * callback; the name is kept because onResult uses it to pick the charge task.
     */
    public CloudSpeechRecognizer(ImeService imeService, AsrListener listener,String engineName) {

        super(listener);
        this.imeService = imeService;
        this.engineName = engineName;
        engine = BytedanceAsrEngine.getInstance(imeService);
        engine.start(engineName);
        engine.setListener(this);


    }

    /**
     * A nonzero return lowers recording again and reports error -101 instead of onEngineStarted,
     * so a later stopRecognition skips the directive branch.
     */
    private void startEngine(boolean continuous) {
        recording = true;
        if (engine.startRecognition(continuous) != 0) {
            recording = false;
            listener.onError(-101, "启动引擎失败");
            return;
        }
        listener.onEngineStarted();
    }

    @Override
    public void onError(int code, String message) {
        listener.onError(code, message);
    }

    @Override
    public void onReady() {

    }

    /**
     * The payload is only written to the log file; nothing is forwarded to the listener, and text
     * that is not JSON just prints a stack trace.
     */
    @Override
    public void onErrorMessage(String message) {
        try {
            FileUtils.writeLogToFile("speechError = " + message);
            JSONObject resultJson = new JSONObject(message);
            if (resultJson.has("err_code")) {
                resultJson.has("err_msg");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(String text, boolean endOfUtterance) {

        try {
            JSONObject resultJson = new JSONObject(text);
            if (resultJson.has("result")) {
                String textResult = resultJson.getJSONObject("result").getString("text");
                if (!textResult.isEmpty()) {
                    if (endOfUtterance) {
                        JSONObject audioInfo = resultJson.getJSONObject("audio_info");
                        long duration = audioInfo.getLong("duration");
                        // Example: engineName "volc_model_speech_recognition" charges task "1006",
                        // and any other name charges "1005".
                        String taskName = engineName.equals("volc_model_speech_recognition") ? "1006" : "1005";
                        IntegralPurchase integralManager = new IntegralPurchase();
                        // Delivery does not wait for this callback; the refreshed balance only
                        // matters to the next startRecognition.
                        integralManager.purchaseReadingTime(imeService, taskName, duration, new IntegralPurchase.PurchaseCallback() {
                            @Override
                            public void onResult(IntegralBean info) {
                                imeService.integralInfo = info;
                            }
                        });
                        deliverResult(textResult);
                    }
                    return;
                }
            }

        } catch (JSONException e) {
        }

    }

    @Override
    public void onEngineStarted() {

    }

    @Override
    public void onEngineStopped() {

    }

    @Override
    public void onStopped() {

    }

    /**
     * A null balance counts as a network failure and a balance of 1 or less as too few points;
     * both give error -1 and no start. For example, Integral 1 is refused and Integral 2 proceeds.
     */
    @Override
    public void startRecognition(final boolean continuous) {
        super.startRecognition(continuous);
        IntegralBean info = imeService.integralInfo;
        if (info == null) {
            this.listener.onError(-1, "网络错误");
            this.imeService.speak("网络错误，请检查网络后再试");
        } else if (info.Integral <= 1) {
            this.listener.onError(-1, "积分不足");
            this.imeService.showTipDialog("积分不足, 请前往星辰听书，点击我的/会员中心，进行积分充值后使用");
        } else {
            this.continuous = continuous;
            this.recording = false;
            this.handler = new Handler();
            this.pendingStart = () -> {
                startEngine(continuous);
            };
            this.handler.postDelayed(pendingStart, 0);
        }
    }

    /**
     * handler and pendingStart are only set together in the accepted branch of startRecognition,
     * so the cancel branch never sees a null handler.
     */
    @Override
    public void stopRecognition() {
        if (recording) {
            recording = false;
            engine.sendDirective(1100, "");
            listener.onFinish();
        } else if (pendingStart != null) {
            handler.removeCallbacks(pendingStart);
            pendingStart = null;
        }
    }

    /**
     * A null result makes no listener call; unlike the other recognizer, onFinish comes from
     * stopRecognition, not from here.
     */
    public void deliverResult(String result) {
        if (result != null) {
            listener.onResults(new String[]{result});
        }
    }


}
