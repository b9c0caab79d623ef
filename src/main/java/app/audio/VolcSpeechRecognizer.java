/*
 * Drives a speech engine singleton through numbered directives and turns its message callbacks
 * into AsrListener events. The constructor prepares the environment and calls initEngine, which
 * creates the engine once, applies connection and credential options, initializes it and only then
 * registers this object as its listener. startRecognition applies punctuation preferences,
 * synchronously stops any earlier session and starts a new one, while stopRecognition sends the
 * finish-talking directive. onSpeechMessage dispatches by message type to handleResult,
 * handleError and onEngineClosed, and finishNotified keeps engine close from repeating the
 * onFinish already sent with a final result.
 */
package app.audio;

import android.os.Environment;
import android.util.Log;

import asr.AsrListener;
import asr.BaseAsrEngine;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.bytedance.speech.speechengine.SpeechEngine;
import com.bytedance.speech.speechengine.SpeechEngineGenerator;

import app.ime.core.ImeSettings;
import app.net.AesCipherUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VolcSpeechRecognizer extends BaseAsrEngine implements SpeechEngine.SpeechListener {

    public SpeechEngine speechEngine = null;
    public boolean running;
    public EngineMonitor reporter;
    public ImeService imeService;
    /**
     * Starts at -1; stopRecognition stamps the current time and handleResult resets it to 0 on the
     * next final result.
     */
    public long finishTime = -1;
    /**
     * Cleared at each successful start and set by deliverResult, so onEngineClosed calls onFinish
     * only when no final result was delivered in that session.
     */
    private boolean finishNotified;

    public VolcSpeechRecognizer(ImeService imeService,final AsrListener listener) {
        super(listener);
        this.imeService = imeService;
        SpeechEngineGenerator.PrepareEnvironment(imeService.getApplicationContext(), imeService.getApplication());
        reporter = new EngineMonitor();
        initEngine();
    }

    /**
     * Stops the monitor as well, which stopRecognition has already done when the session ended
     * normally.
     */
    public void onEngineClosed() {
        running = false;
        reporter.stop();
        if (!finishNotified) {
            listener.onFinish();
        }
    }

    /**
     * Only JSON holding both err_code and err_msg is passed on, and setResultText just logs it;
     * the listener receives no error from this path.
     */
    public void handleError(String data) {
        try {
            JSONObject resultJson = new JSONObject(data);
            if (resultJson.has("err_code") && resultJson.has("err_msg")) {
                setResultText(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Partial results (type 1201) are parsed but dropped; only a final one (1204) with non-empty
     * result.text is delivered. Any JSONException, including a result object without text, reports
     * -101 to the listener, even for a partial result.
     */
    public void handleResult(String text, boolean endOfUtterance) {
        Log.i("zhaomin", "data = " + text);
        if (endOfUtterance && finishTime > 0) {
            long cost = System.currentTimeMillis() - finishTime;
            finishTime = 0;
        }

        try {
            JSONObject resultJson = new JSONObject(text);
            if (resultJson.has("result")) {
                String textResult = resultJson.getJSONObject("result").getString("text");
                if (!textResult.isEmpty()) {
                    if (endOfUtterance) {
                        deliverResult(textResult);
                    }
                    return;

                }
            }

        } catch (JSONException e) {
            listener.onError(-101, "数据解析失败");
            return;

        }

    }

    public void onEngineStarted() {
        running = true;
    }

    @Override
    public void onEngineStopped() {
    }


    @Override
    public void onStopped() {

    }

    @Override
    public void startRecognition(final boolean continuous) {
        super.startRecognition(continuous);
        setPunctuationOptions();
        Log.i("zhaomin", "Directive: " + "DIRECTIVE_SYNC_STOP_ENGINE");
        int ret = speechEngine.sendDirective(2001, ""); // 同步停止engine
        if (ret != 0) {
            Log.e("zhaomin", "send directive syncstop failed, " + ret);
            return;
        }
        finishNotified = false;
        Log.i("zhaomin", "启动引擎");
        Log.i("zhaomin", "Directive: " + "DIRECTIVE_START_ENGINE");
        ret = speechEngine.sendDirective(1000, ""); // 启动引擎
        Log.i("zhaomin", "sendDirective: " + ret);
        listener.onEngineStarted();
    }

    @Override
    public void stopRecognition() {
        finishTime = System.currentTimeMillis();
        Log.i("zhaomin", "Directive: " + "DIRECTIVE_FINISH_TALKING");
        int ret = speechEngine.sendDirective(1100, ""); // 说话结束
        reporter.stop();

    }

    public final void setEngineOptions() {
        speechEngine.setOptionString("engine_name", "asr");
        speechEngine.setOptionString("uid", ImeUtils.getOrCreateUuid(imeService));
        speechEngine.setOptionString("recorder_data_source_type", "Recorder");
        speechEngine.setOptionString("asr_address", "wss://openspeech.bytedance.com");
        speechEngine.setOptionString("asr_uri", "/api/v3/sauc/bigmodel_nostream");
        speechEngine.setOptionString("resource_id", "volc.bigasr.sauc.duration");
        // appid 与 token 取自配置项，解密后使用
        String value = imeService.bonusChecker.getConfigValue("volc_asr_engine_id");
        value = AesCipherUtil.decryptString(imeService, value);
        speechEngine.setOptionString("appid", value);
        speechEngine.setOptionInt("protocol_type", 1);

        String tokenValue= imeService.bonusChecker.getConfigValue("volc_asr_engine_key_token");
        tokenValue=AesCipherUtil.decryptString(imeService, tokenValue);
        speechEngine.setOptionString("token", tokenValue);
        speechEngine.setOptionInt("asr_max_retry_times", 3);

        speechEngine.setOptionBoolean("asr_show_utterances", true);
    }

    public final void setPunctuationOptions() {
        speechEngine.setOptionBoolean("asr_enable_ddc", true);

        // Unset preferences fall back to automatic punctuation on and end punctuation kept; the
        // first value feeds asr_show_nlu_punctuation directly, and the second set to true disables
        // end punctuation.
        boolean isAddWordsValueError = (Boolean) ImeSettings.getInstance(imeService).getPreference(imeService.getString(R.string.pref_add_punctuation_automatically), Boolean.TRUE);

        boolean enableNlu = isAddWordsValueError;
        speechEngine.setOptionBoolean("asr_show_nlu_punctuation", enableNlu);
        speechEngine.setOptionBoolean("asr_auto_stop", true);
        boolean noPunctuationAtEnd = (Boolean) ImeSettings.getInstance(imeService).getPreference(imeService.getString(R.string.pref_no_punctuation_at_the_end), Boolean.FALSE);
        speechEngine.setOptionBoolean("asr_disable_end_punc", noPunctuationAtEnd);
    }

    /**
     * Returns the app's external files directory, creating it if needed; an empty string means it
     * is unavailable or could not be created.
     */
    public String getExternalFilesPath() {
        String state = Environment.getExternalStorageState();
        File root = imeService.getExternalFilesDir(null);
        if (root == null) {
            return "";
        }
        if (!root.exists()) {
            if (!root.mkdirs()) {
                return "";
            }
        }
        return root.getAbsolutePath();
    }

    /**
     * Creation and context setup happen only on the first call, while options and engine
     * initialization run on every call. On a nonzero init return the listener is never registered
     * and onInitError reports -101.
     */
    public final void initEngine() {
        if (speechEngine == null) {
            //1. 获取单例
            speechEngine = SpeechEngineGenerator.getInstance();
            //2. 创建引擎
            speechEngine.createEngine();
            //3. 设置加载模块所需要的application context
            speechEngine.setContext(imeService.getApplicationContext());
        }
        // 4. 配置引擎参数
        setEngineOptions();
        // 5. 引擎初始化
        int ret = speechEngine.initEngine();
        if (ret != 0) {
            String error = "初始化失败，返回值: " + ret;
            Log.e("zhaomin", error);
            onInitError(error);
            return;
        }
        Log.i("zhaomin", "火山语音大模型初始化成功");
        speechEngine.setListener(this);
        onEngineInitialized();
    }

    /**
     * Every call, even with a null result, ends the session for the listener with onFinish and
     * sets finishNotified so that onEngineClosed does not repeat it.
     */
    public void deliverResult(String result) {
        if (result != null) {
            listener.onResults(new String[]{result});

        }
        finishNotified = true;
        listener.onFinish();
    }

    /**
     * The monitor started here is stopped by both stopRecognition and onEngineClosed.
     */
    public void onEngineInitialized() {
        Log.i("zhaomin", "引擎初始化成功!");

        // 开启引擎监控
        reporter.report("ASR", speechEngine);

    }


    @Override
    public void onSpeechMessage(int type, byte[] data, int len) {
        String messageBody = null;
        messageBody = new String(data);

        // type 为引擎回调的消息类型
        switch (type) {
            case 2301:
                Log.i("zhaomin", "Callback: " + "建连成功: data: " + messageBody);
                break;
            case 1001:
                Log.i("zhaomin", "Callback: " + "引擎启动成功: data: " + messageBody);
                onEngineStarted();//事件
                break;
            case 1003:
                Log.e("zhaomin", "Callback: " + "错误信息: " + messageBody);
                handleError(messageBody);
                break;
            case 1002:
                Log.i("zhaomin", "Callback: " + "引擎关闭: data: " + messageBody);
                onEngineClosed();
                break;
            case 1201:
                Log.d("zhaomin", "Callback: " + "ASR 当前请求的部分结果：" + messageBody);
                handleResult(messageBody, false);
                break;
            case 1204:
                Log.i("zhaomin", "Callback: " + "ASR 当前请求最终结果：" + messageBody);

                handleResult(messageBody, true);

                break;
            case 1600:
                Log.d("zhaomin", "Callback: " + "录音音量");
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing until initEngine has created the engine.
     */
    public final void sendTextDirective(String text) {
        if (speechEngine != null) {
            speechEngine.sendDirective(1610, text);
        }
    }

    public void setResultText(String text) {
        Log.i("zhaomin", "setResultText：" + text);

    }

    /**
     * The listener gets only a generic -101 error; the detailed message with the return code goes
     * to the log.
     */
    public void onInitError(String error) {
        Log.e("zhaomin", "引擎初始化失败: " + error);
        listener.onError(-101, "引擎初始化失败");

    }

}
