package tts;

import android.content.Context;

import com.wellelor.speech.tts.SynthesisCallback;

import java.util.HashMap;

/**
 * tts引擎抽象类
 */
public abstract class TtsEngine {
    //引擎初始化
    public abstract void init(Context context);

    //引擎重新加载
    public abstract void reload();

    //终止发声
    public abstract void stop();

    //获取当前引擎状态
    public abstract int getState();

    //发声
    public abstract int speakText(String text, int queueMode, HashMap<String, String> params);

    //传入发声回调
    public abstract int speak(SynthesisCallback synthesisCallback);
}
