/*
 * Speech recognition engine for the input method that records short dictation through a device
 * speech SDK and passes the final transcript straight to the listener. The constructor builds the
 * ASR engine at once if the SDK is initialized, or later from its init success callback, and
 * forwards SDK init errors to the listener. Until the engine exists, startRecognition,
 * stopRecognition and release do nothing. startRecognition configures recording, voice detection
 * and punctuation, then waits for the result marked last. release destroys the engine and clears
 * the reference, so the instance can't recognize again afterwards.
 */
package app.speech;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.ime.core.ImeSettings;
import app.net.AesCipherUtil;

import asr.AsrListener;
import asr.BaseAsrEngine;

import com.wellelor.input_sogou.bean.VivoRecognizerResultBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.umeng.umzid.R;
import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.api.SpeechSdk;
import com.vivo.speechsdk.asr.api.ASREngine;
import com.vivo.speechsdk.asr.api.IRecognizerListener;

import com.wellelor.input_sogou.utlis.ImeUtils;

public class VivoSpeechInput extends BaseAsrEngine {
    private ImeService ime;
    /**
     * Null until initEngine runs and again after release; every method checks for null before
     * touching it.
     */
    private ASREngine engine = null;
    /**
     * True between the record-start and record-end callbacks.
     */
    private boolean recording;
    public VivoSpeechInput(ImeService ime, AsrListener listener) {
        super(listener);
        this.ime = ime;
        // When the SDK still needs initializing, the engine is created only after init succeeds,
        // so a start request made before then is ignored.
        if(SpeechSdk.isInit()){
            initEngine();
        }else{
            SpeechSdk.init(ime, new SpeechSdk.SdkParams.Builder()
                    .withVaid(ImeUtils.getOrCreateUuid(ime))
                    .withModel(Build.MODEL)
                    .withSysVer(Build.VERSION.SDK_INT + "")
                    .withAppVer("1.4.1").withProduct(ime.getString(R.string.app_name)).withAnVer(Build.VERSION.SDK_INT + "").withNetEnable(true).withDebugEnable(false).withPkg(ime.getPackageName())
                    .add("key_save_audio_max_count", 100).add("key_work_dir", ime.getCacheDir() + "/speechsdk").build(), new InitListener() {
                @Override
                public void onSuccess() {
                    initEngine();
                }

                @Override
                public void onError(SpeechError speechError) {
                    // SDK init failures reach the listener as code and message, and engine stays
                    // null.
                    listener.onError(speechError.getCode(), speechError.getMessage());
                }
            });
        }

    }
    @Override
    public void reset() {

    }

    public void startRecognition(boolean retryFirst) {
        super.startRecognition(retryFirst);
        if(engine == null) return ;
        Bundle bundle = new Bundle();
/**         * 1 录音机录制音频,结果返回         * 2 有外部传录音实例，由录音机返回音频数据并结果返回         * 3 外部语音数据，需要通过write方法来写音频数据         */
        bundle.putBoolean("key_inner_record",true);
        bundle.putInt("key_request_mode", 1);bundle.putString("key_business_info", "vivo");
//normal模式 无端点检测 后端截取音频        //auto  端点检测，有前静音点，且前静音点超时时间有后端控制
//auto_cloud 有前静音点，且前静音超时时间由后端控制；该模式不支持vadFrontTime和vadEndTime
//timeslice 无端点检测。前端做截取音频
//none 无端点检测 纯录。后端截音频
        bundle.putString("key_vad_mode","normal");
        bundle.putInt("key_silence_count", 4);
        bundle.putInt("key_audio_source", 1);
        bundle.putInt("key_vad_front_time", 5000);//前静音点
        bundle.putInt("key_vad_end_time", 3000);
        bundle.putBoolean("key_vad_enable", true);
        bundle.putInt("key_asr_time_out", 5000);//端点检测 VAD-TIMEOUT
        bundle.putBoolean("key_encode_enable", true);
        //设置标点符号 key_punctuation
        boolean defaultLanguage = (boolean) ImeSettings.getInstance(ime).getPreference(ime.getString(com.wellelor.input_sogou.R.string.pref_add_punctuation_automatically), true);
        // Auto-punctuation off gives 0; on with no-punctuation-at-end gives 2; on otherwise gives
        // 1.
        if(defaultLanguage){
            boolean noPunctuation = (boolean) ImeSettings.getInstance(ime).getPreference(ime.getString(com.wellelor.input_sogou.R.string.pref_no_punctuation_at_the_end), false);
            if(noPunctuation) bundle.putInt("key_punctuation",2);
            else bundle.putInt("key_punctuation",1);
        }else bundle.putInt("key_punctuation",0);
        engine.start(bundle, new IRecognizerListener() {
            public void onRecordStart() {
                recording = true;
                listener.onEngineStarted();
            }
            public void onRecordEnd() {
                recording = false;
            }
            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                //音量返回
            }
            @Override
            public void onSpeechStart() {

            }


            // Interim results are parsed and dropped; only the one marked last is delivered, and
            // empty strings or a null parse result are ignored.
            @Override
            public void onResult(int code, String s) {
                //识别结果返回
                if(!TextUtils.isEmpty(s)){
                    VivoRecognizerResultBean bean = JsonUtils.fromJsonStringToClass(s,VivoRecognizerResultBean.class);
                    if(bean != null){
                        // Stopping the engine first ends recording before the listener gets the
                        // text and the finish signal, in that order.
                        if(bean.is_last){
                            engine.stop();
                            listener.onResults(new String[]{bean.text});
                            listener.onFinish();
                        }
                    }
                }
            }

            @Override
            public void onSpeechEnd() {

            }

            @Override
            public void onEnd() {
            }

            // Recognition errors are forwarded as code and message, without a finish call here.
            @Override
            public void onError(SpeechError speechError) {
                //错误回调
                listener.onError(speechError.getCode(), speechError.getMessage());
            }

            @Override
            public void onEvent(int i, Bundle bundle) {

            }
        });
    }

    public void stopRecognition() {
        if(engine == null) return ;
        engine.stop();
    }

    /**
     * Stops, destroys and clears the engine, so later calls to start, stop or release return at
     * once.
     */
    public void release() {
        if(engine == null) return ;
        engine.stop();
        engine.destroy();
        engine = null;
    }

    private void initEngine(){
        engine = ASREngine.createEngine();
        Bundle bundle = new Bundle();
        // App id and key are stored encrypted in string resources and decrypted on each engine
        // init.
        bundle.putString("key_appid", AesCipherUtil.decryptResourceString(ime, com.wellelor.input_sogou.R.string.vivo_id));
        bundle.putString("key_appkey",  AesCipherUtil.decryptResourceString(ime, com.wellelor.input_sogou.R.string.vivo_key));
        bundle.putInt("key_engine_mode", 1);
        bundle.putString("key_engine_type", "shortasrinput");
        bundle.putBoolean("key_preload_enable", false);
        bundle.putBoolean("key_connection_resue_enable", false);

        engine.init(bundle, new InitListener() {
            @Override
            public void onSuccess() {
                //初始化成功回调
            }

            // Init failure is reported by the service speaking a prompt to pick another speech
            // engine, not through the listener.
            @Override
            public void onError(SpeechError speechError) {
                //初始化失败
                ime.speak("初始化异常，请选择其他语音引擎");
            }
        });
    }
}
