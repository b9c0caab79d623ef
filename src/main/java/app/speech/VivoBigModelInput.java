/*
 * Speech recognition engine for the input method that records short dictation through a device
 * speech SDK and can pass the final transcript through a streaming chat request that adjusts its
 * grammar and word order. The constructor starts the shared config check, then creates the ASR
 * engine at once or inside the SDK init success callback; until that runs, engine stays null and
 * startRecognition does nothing. startRecognition builds the recording bundle from the punctuation
 * preferences. On the last result it either gives the text to the listener or hands it to
 * polishText, which streams a reworded version back. release cancels any chat stream, stops
 * recording and reports finish.
 */
package app.speech;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import app.ime.core.ImeSettings;
import app.net.AesCipherUtil;
import app.update.UpdateManager;

import asr.AsrListener;
import asr.BaseAsrEngine;

import com.wellelor.input_sogou.bean.VivoImageInfoBean;
import com.wellelor.input_sogou.bean.VivoRecognizerResultBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.umeng.umzid.R;
import com.vivo.speechsdk.api.InitListener;
import com.vivo.speechsdk.api.SpeechError;
import com.vivo.speechsdk.api.SpeechSdk;
import com.vivo.speechsdk.asr.api.ASREngine;
import com.vivo.speechsdk.asr.api.IRecognizerListener;

import java.util.ArrayList;

import vivo.stream.StreamRequester;

public class VivoBigModelInput extends BaseAsrEngine {
    private ImeService ime;
    /**
     * Null until initEngine runs, which may happen later inside the SDK init callback, so callers
     * check for null before use.
     */
    private ASREngine engine = null;
    /**
     * Created on the first polishing request and reused for later ones; release cancels its
     * running stream.
     */
    private StreamRequester chatClient;
    /**
     * Set by release so that a final result arriving after teardown doesn't start a polishing
     * stream.
     */
    private boolean released = false;

    public VivoBigModelInput(ImeService ime, AsrListener listener) {
        super(listener);
        this.ime = ime;
        // The checker on the service is created once and shared by later engine instances; its
        // config values decide below whether polishing runs and which prompt it uses.
        if (ime.bonusChecker == null) {
            ime.bonusChecker = new UpdateManager(ime);
        }
        ime.bonusChecker.checkForUpdates();
        // If the SDK is already initialized the engine is built now; otherwise it is built only
        // from the init success callback, and an init error leaves engine null so startRecognition
        // returns early.
        if (SpeechSdk.isInit()) {
            initEngine();
        } else {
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
                }
            });
        }
    }

    @Override
    public void reset() {

    }

    public void startRecognition(boolean retryFirst) {
        super.startRecognition(retryFirst);
        // Recognition can't start before initEngine has assigned the engine.
        if (engine == null) return;
        Bundle bundle = new Bundle();
        /**
         * 1 录音机录制音频,结果返回
         * 2 有外部传录音实例，由录音机返回音频数据并结果返回
         * 3 外部语音数据，需要通过write方法来写音频数据
         */
        bundle.putBoolean("key_inner_record", true);
        bundle.putInt("key_request_mode", 1);
        bundle.putString("key_business_info", "vivo");
        //normal模式 无端点检测 后端截取音频
        //auto  端点检测，有前静音点，且前静音点超时时间有后端控制
//auto_cloud 有前静音点，且前静音超时时间由后端控制；该模式不支持vadFrontTime和vadEndTime
//timeslice 无端点检测。前端做截取音频
//none 无端点检测 纯录。后端截音频
        bundle.putString("key_vad_mode", "normal");
        bundle.putInt("key_silence_count", 4);
        bundle.putInt("key_audio_source", 1);
        bundle.putInt("key_vad_front_time", 5000);//前静音点
        bundle.putInt("key_vad_end_time", 3000);
        bundle.putBoolean("key_vad_enable", true);
        bundle.putInt("key_asr_time_out", 5000);//端点检测 VAD-TIMEOUT
        bundle.putBoolean("key_encode_enable", true);
        //设置标点符号 key_punctuation
        boolean defaultLanguage = (boolean) ImeSettings.getInstance(ime).getPreference(ime.getString(com.wellelor.input_sogou.R.string.pref_add_punctuation_automatically), true);
        // Punctuation mode comes from two preferences: auto-punctuation off gives 0, on with
        // no-punctuation-at-end gives 2, and on otherwise gives 1.
        if (defaultLanguage) {
            boolean noPunctuation = (boolean) ImeSettings.getInstance(ime).getPreference(ime.getString(com.wellelor.input_sogou.R.string.pref_no_punctuation_at_the_end), false);
            if (noPunctuation) {
                bundle.putInt("key_punctuation", 2);
            } else {
                bundle.putInt("key_punctuation", 1);
            }
        } else {
            bundle.putInt("key_punctuation", 0);
        }
        engine.start(bundle, new IRecognizerListener() {
            public void onRecordStart() {
                listener.onEngineStarted();
            }

            public void onRecordEnd() {

            }

            @Override
            public void onVolumeChanged(int i, byte[] bytes) {
                //音量返回
            }

            @Override
            public void onSpeechStart() {

            }


            // Only a result marked last is used; interim results are parsed and dropped, and empty
            // strings or a null parse result are skipped.
            @Override
            public void onResult(int code, String s) {
                //识别结果返回
                if (!TextUtils.isEmpty(s)) {
                    VivoRecognizerResultBean bean = JsonUtils.fromJsonStringToClass(s, VivoRecognizerResultBean.class);
                    if (bean != null) {
                        if (bean.is_last) {
                            // Recording is stopped on the final result before the text is
                            // delivered or polished.
                            engine.stop();
                            String bigModelEnable = ime.bonusChecker.getConfigValue("big_model_vivo_enable");
                            // Polishing runs only when the config value is "0" and the text has
                            // more than four characters, e.g. a five-character transcript is
                            // polished while a four-character one goes straight to the listener.
                            // On this path the chat callbacks report results and finish, so it
                            // returns without calling onFinish; after release the text is dropped,
                            // since release has already reported finish.
                            if (!TextUtils.isEmpty(bigModelEnable) && "0".equals(bigModelEnable)) {
                                if (bean.text != null && bean.text.length() > 4) {
                                    //修正错误
                                    if (!released) {
                                        polishText(bean.text);
                                    }
                                    return;
                                }
                            }
                            // Reached when polishing is off or the text is null or four characters
                            // or fewer, so the raw transcript is delivered.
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

            // SDK errors are forwarded as code and message; no finish is reported from this
            // callback.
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
        if (engine != null) {
            engine.stop();
        }
    }

    @Override
    public void release() {
        // The flag is set before anything else so an in-flight final result won't begin polishing;
        // finish is reported even when nothing was recording.
        released = true;
        if (chatClient != null) {
            chatClient.cancel();
        }
        if (engine != null) {
            engine.stop();
        }
        listener.onFinish();
    }

    private void initEngine() {
        engine = ASREngine.createEngine();
        Bundle bundle = new Bundle();
        // App id and key are kept encrypted in string resources and decrypted on every engine
        // init.
        bundle.putString("key_appid", AesCipherUtil.decryptResourceString(ime, com.wellelor.input_sogou.R.string.vivo_id));
        bundle.putString("key_appkey", AesCipherUtil.decryptResourceString(ime, com.wellelor.input_sogou.R.string.vivo_key));
        bundle.putInt("key_engine_mode", 1);
        bundle.putString("key_engine_type", "shortasrinput");
        bundle.putBoolean("key_preload_enable", false);
        bundle.putBoolean("key_connection_resue_enable", false);

        engine.init(bundle, new InitListener() {
            @Override
            public void onSuccess() {
                //初始化成功回调
            }

            // On failure the service speaks a prompt asking the user to choose another speech
            // engine.
            @Override
            public void onError(SpeechError speechError) {
                //初始化失败
                ime.speak("初始化异常，请选择其他语音引擎");
            }
        });
    }

    /**
     * Wraps the prompt as a single user text message, streams the model's reply and joins its
     * chunks into one result for the listener.
     */
    private void polishText(final String text) {
        ArrayList<VivoImageInfoBean> informations = new ArrayList<>();
        VivoImageInfoBean imageInfoBean = new VivoImageInfoBean();
        String content = ime.bonusChecker.getConfigValue("big_model_content");
        // A remote template overrides the built-in one; each "##" in it is replaced by the
        // transcript, e.g. "fix: ##" with "abc" becomes "fix: abc".
        if(TextUtils.isEmpty(content)){
            content = "请对‘##’这段文本进行语法和语序调整，直接返回调整结果即可。 不要进行翻译、联想、拓展操作。";
        }
        imageInfoBean.role = "user";
        content = content.replace("##",text);
        imageInfoBean.content = content;
        imageInfoBean.contentType = "text";
        informations.add(imageInfoBean);
        // The device id is passed as both id arguments of the stream request.
        String uuid = ImeUtils.getOrCreateUuid(ime);
        if(chatClient==null) {
            chatClient = new StreamRequester(ime);
        }
        chatClient.startStream(informations, uuid, uuid, new StreamRequester.StreamCallback() {
            // A new callback, and so a new buffer, is made per request; onStart still clears it
            // before chunks arrive.
            final StringBuilder builder = new StringBuilder();

            @Override
            public void onStart() {
                // 在流开始时清空 StringBuilder
                builder.setLength(0);
            }

            @Override
            public void onResult(String newString) {
                // 这里处理流中的新字符串
                if (!TextUtils.isEmpty(newString)) {
                    builder.append(newString);
                }
            }

            // The joined text is delivered even if no chunk arrived, which yields an empty string.
            @Override
            public void onEnd() {
                // 在流结束时处理累积的字符串
                listener.onResults(new String[]{builder.toString()});
                listener.onFinish();
            }


            @Override
            public void onError(int code, String message) {
                // On stream failure the unpolished transcript is delivered instead, so the
                // dictation is not lost.
                listener.onResults(new String[]{text});
                listener.onFinish();
            }
        });
    }

}
