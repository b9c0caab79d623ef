/*
 * Runs one speech recognition session on a SpeechListener engine and relays its callbacks to an
 * OnVoiceInputListener on the main thread. The engine pushes growing candidate text through
 * onSegmentsReceived. enqueueNewText then queues only the characters beyond what is already shown,
 * and a consumer task on a single-thread executor appends one queued character every 40 ms to
 * partialText and posts the cumulative text, giving a typing effect. The final, stop and failure
 * callbacks halt that consumer, then flush or rebuild the text and post the closing result or
 * error. startRecognition must run before results can be used, because prepareRecognition creates
 * the buffers the callbacks read.
 */
package com.evrovan.speech.voice;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.evrovan.speech.callback.RecognizerCallback;
import com.evrovan.speech.session.SpeechListener;
import com.sohu.inputmethod.internet.Environment;
import com.sohu.inputmethod.settings.SettingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class VoiceInputRecognizer implements RecognizerCallback
{
    private SpeechListener engine;
    private OnVoiceInputListener listener;
    private Context context = null;
    private Handler mainHandler = null;

    /**
     * Latest candidate lists, one per segment, copied in onSegmentsReceived and joined again in
     * onRecognitionStopped.
     */
    private List<List<String>> segments = null;
    /**
     * Text already typed out, and also the base that enqueueNewText compares new text against, so
     * both the callback path and the consumer use it.
     */
    private StringBuffer partialText = null;
    /**
     * Characters waiting to be typed, added by enqueueNewText and removed from the front by the
     * consumer; as a Vector, each single add and remove is synchronized.
     */
    private Vector<Character> pendingChars = null;
    /**
     * Copy of the last partial text posted, rewritten on the main thread each time a character is
     * shown.
     */
    private StringBuffer finalText = null;
    /**
     * False only for speech area index 3, which skips the consumer and every typed partial result.
     */
    private boolean partialResultsEnabled = true;
    /**
     * Loop flag for the consumer; volatile because callback and release paths set it while the
     * consumer thread reads it.
     */
    private volatile boolean stopped = false;
    private Thread consumerThread = null;
    private ExecutorService executor = null;

    /**
     * Both are reset on each start and passed into the engine constructor.
     */
    private int recognitionDelay;
    private int maxRecognitionTime;

    public VoiceInputRecognizer(Context context)
    {
        this.context = context;
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Sets stopped and shuts the executor down so the consumer exits, then empties and drops the
     * buffers and the listener. finalText and the engine are not touched here; stopEngine handles
     * the engine.
     */
    public void release()
    {
        stopped = true;
        if (executor != null)
        {
            executor.shutdownNow();
            executor = null;
        }
        clearBuffers();
        segments = null;
        partialText = null;
        pendingChars = null;
        listener = null;
    }

    /**
     * Detaching the callback after cancel keeps later engine events out of this object. Clearing
     * the handler drops main-thread posts that have not run yet, so the listener receives nothing
     * queued before the stop.
     */
    public void stopEngine()
    {
        if(engine != null)
        {
            engine.cancel();
            engine.setCallback(null);
            engine.release();
        }
        if (mainHandler != null)
        {
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    public void clearBuffers()
    {
        if (segments != null)
        {
            segments.clear();
        }
        if (partialText != null)
        {
            partialText.setLength(0);
        }
        if (pendingChars != null)
        {
            pendingChars.clear();
        }
    }

    public void setListener(OnVoiceInputListener listener)
    {
        this.listener = listener;
    }
    
    public void resetParameters()
    {
        recognitionDelay = 0;
        maxRecognitionTime = 60;
    }
    
    /**
     * Unlike stopEngine, this leaves the callback attached, so results the engine still reports
     * reach this object.
     */
    public void stopRecording()
    {
        if(engine != null)
        {
            engine.stop();
        }
    }
    
    public void startRecognition()
    {
        resetParameters();
        partialResultsEnabled = true;
        int type = 0;
        // Maps the stored speech area index to the engine's type code. Indexes 1 and 2 swap, e.g.
        // index 1 yields type 2, and unknown values fall back to 0.
        int speechType = SettingManager.getInstance(context).getSpeechAreaIndex();
        switch (speechType) {
            case 0: // 普通话
                type = 0;
                break;
            case 1: // 英语
                type = 2;
                break;
            case 2: // 粤语
                type = 1;
                break;
            case 3: // 中译英
                type = 3;
                partialResultsEnabled = false;
                break;
            default:
                type = 0;
                break;
        }

        boolean enableAgc = SettingManager.getInstance(context).getIsEnableAgc();
        
        engine = new SpeechListener(type, 5, 0, 1, 0, 0, 0, recognitionDelay, 2, "", context, true,
                Environment.VOICE_RECOGNIZER_DEBUG_PATH, partialResultsEnabled, true, maxRecognitionTime, System.getProperty("stub.server", "http://speech.example") + "/index.cgi", "GBK", enableAgc);
        // The callback is set before start so that the earliest engine events reach this object.
        engine.setCallback(this);
        engine.start();
        
        // Buffers are prepared after engine.start, so a segment callback arriving before this
        // point sees segments null and is ignored.
        prepareRecognition();
    }
    
    /**
     * Creates each buffer once and empties it, clears stopped, and submits the consumer to the
     * executor when partial results are on.
     */
    private void prepareRecognition()
    {
        if (segments == null)
        {
            segments = new ArrayList<List<String>>();
        }
        segments.clear();

        if (partialText == null)
        {
            partialText = new StringBuffer();
        }
        partialText.setLength(0);

        if (pendingChars == null)
        {
            pendingChars = new Vector<Character>();
        }
        pendingChars.clear();

        if (finalText == null)
        {
            finalText = new StringBuffer();
        }

        stopped = false;

        if (executor == null)
        {
            executor = Executors.newSingleThreadExecutor();
        }

        // Feeds queued characters to the listener one at a time
        if (partialResultsEnabled && consumerThread == null)
        {
            // The executor's worker runs this Thread object as a Runnable. Its loop sleeps 40 ms
            // per pass, so the text grows by at most one character every 40 ms, about 25 per
            // second.
            consumerThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    while (!stopped)
                    {
                        try
                        {
                            // An interrupt from shutdownNow during this sleep throws, and the
                            // catch turns that into setting stopped and leaving the loop.
                            Thread.sleep(40);
                            if (pendingChars.isEmpty()) continue;

                            final Character character = pendingChars.remove(0);
                            partialText.append(character);
                            final String text = partialText.toString();
                            if (mainHandler != null && !TextUtils.isEmpty(text))
                            {
                                // Each post carries the whole text so far, e.g. after h and then i
                                // the listener gets "h" and then "hi", not single characters.
                                mainHandler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (listener != null)
                                        {
                                            listener.onRecognizePartialResult(text, false);
                                        }
                                        finalText.setLength(0);
                                        finalText.append(text);
                                    }
                                });
                            }
                        } catch (Exception e)
                        {
                            stopped = true;
                            break;
                        }
                    }
                }
            });
        }

        if (partialResultsEnabled && consumerThread != null && !executor.isShutdown())
            executor.execute(consumerThread);
    }

    /**
     * Types out what is left on the calling thread with the same 40 ms pacing as the consumer, so
     * the caller is blocked about 40 ms per queued character (10 characters take about 400 ms). An
     * exception ends it early.
     */
    private void drainPendingChars() {
        if (pendingChars == null) return;

        while (!pendingChars.isEmpty())
        {
            try {
                Thread.sleep(40);

                final Character character = pendingChars.remove(0);
                partialText.append(character);
                final String text = partialText.toString();
                if (mainHandler != null && !TextUtils.isEmpty(text))
                {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null)
                            {
                                listener.onRecognizePartialResult(text, false);
                            }
                            finalText.setLength(0);
                            finalText.append(text);
                        }
                    });
                }
            } catch (Exception e) {
                break;
            }
        }
    }

    /**
     * Compares new text with what is already shown and queues only the extra tail. For example,
     * shown "ha" and new "hello" rewrites the buffer to "he" and queues l, l, o, while shown
     * "hello" and new "help" replaces the buffer with "help" at once and queues nothing. Empty new
     * text or a null queue changes nothing.
     */
    private void enqueueNewText(String newText, StringBuffer buffer, Vector<Character> pending)
    {
        if (!TextUtils.isEmpty(newText) && pending != null)
        {
            if (TextUtils.isEmpty(buffer)) // nothing shown yet: queue every character
            {
                char[] cs = newText.toCharArray();
                for (char c : cs)
                {
                    pending.add(c);
                }
                return;
            }

            int newTextLength = newText.length();
            int oldTextLength = buffer.length();
            if (newTextLength <= oldTextLength) // new text is not longer: replace the buffer with it
            {
                buffer.delete(0, oldTextLength);
                buffer.append(newText);
            } 
            else // keep the overlapping prefix and queue the remaining characters
            {
                buffer.delete(0, oldTextLength);
                buffer.append(newText.substring(0, oldTextLength));
                for (int i = oldTextLength; i < newTextLength; i++)
                {
                    pending.add(newText.charAt(i));
                }
            }
        }
    }

    //Recognizer Callback

    @Override
    public void onStart(Bundle bundle)
    {
        // Takes transient audio focus for the session; the end, final, stop and failure callbacks
        // each give it back.
        setAudioFocus(true);
    }
    
    @Override
    public void onEnd()
    {
        setAudioFocus(false);
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onEndSpeech();
                }
            }
        });
    } 

    @Override
    public void onStateChanged(boolean isSpeech)
    {
    }

    @Override
    public void onSpeechBegin()
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onBeginSpeech();
                }
            }
        });
    }

    @Override
    public void onSegmentsReceived(List<List<String>> recogSegments)
    {
        // Ignores updates that arrive while segments is null (before prepareRecognition or after
        // release) and empty lists.
        if (segments == null || recogSegments == null || recogSegments.size() < 1)
            return;
        segments.clear();
        int size = recogSegments.size();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < size; i++)
        {
            // A null segment stops processing with segments only partly refilled and nothing
            // queued.
            if (recogSegments.get(i) == null)
            {
                return;
            }

            List<String> strList = new ArrayList<String>();
            int length = recogSegments.get(i).size();
            for (int j = 0; j < length; j++)
            {
                // Only the first candidate of each segment joins the displayed text, but every
                // candidate is kept, e.g. [[hello, hallo], [world]] gives "helloworld".
                if (j == 0)
                {
                    stringBuilder.append(recogSegments.get(i).get(j));
                }
                strList.add(recogSegments.get(i).get(j));
            }
            segments.add(strList);
        }
        
        enqueueNewText(stringBuilder.toString(), partialText, pendingChars);
    }

    @Override
    public void onVolume(float volume)
    {
        // Scales the engine volume linearly: 0 gives 15, 1 gives 30 and -1 gives 0.
        final float v = (volume * 15.0f) + 15;
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onVolumeChanged(v);
                }
            }
        });
    }

    public void onAudioData(short[] data)
    {
    }

    @Override
    public void onFinalResult(final List<List<String>> results)
    {
        setAudioFocus(false);
        stopped = true;
        // Nulling executor before shutdown makes a later prepareRecognition build a fresh one.
        // awaitTermination blocks until the consumer loop has seen the interrupt and returned.
        try
        {
            if (executor != null)
            {
                ExecutorService running = executor;
                executor = null;
                running.shutdownNow();
                running.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            }
            consumerThread.interrupt();
            consumerThread.join();
        } catch (Exception e) {}
        if(results != null && results.size() >= 1 && results.get(0) != null)
        {
            // Characters still queued from partial updates are dropped. The first candidate of the
            // first segment is then compared with what was typed, so only its new tail is typed
            // out before the final result.
            if (pendingChars != null) 
            {
                pendingChars.clear();
            }
            if (partialResultsEnabled) 
            {
                enqueueNewText(results.get(0).get(0), partialText, pendingChars);
                drainPendingChars();
            }
            // This is posted after the drained partial posts, and a Handler runs posts in order,
            // so the listener sees the last typed text before the final list.
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onRecognizeFinalResult(results.get(0));
                    }
                }
            });
            
            return;
        }
        else
        {
            // A missing or empty result list is reported as reason -10, which getErrorMessage maps
            // to its default message.
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onError(getErrorMessage(-10));
                    }
                }
            });
        }
    }

    @Override
    public void onRecognitionStopped(final int stopType)
    {
        setAudioFocus(false);
        stopped = true;
        try
        {
            if (executor != null)
            {
                ExecutorService running = executor;
                executor = null;
                running.shutdownNow();
                running.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            }
            consumerThread.interrupt();
            consumerThread.join();
        } catch (Exception e) {}
        if (segments == null)
        {
            return;
        }

        // Rebuilds the text from the first candidate of each stored segment and posts it once with
        // the second argument true, instead of typing out the remainder.
        StringBuilder stringBuilder = new StringBuilder();
        int size = segments.size();
        for (int i = 0; i < size; i++)
        {
            if (segments.get(i) == null)
                return;
            stringBuilder.append(segments.get(i).get(0));
        }

        if (partialResultsEnabled && mainHandler != null && !TextUtils.isEmpty(stringBuilder))
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onRecognizePartialResult(stringBuilder.toString(), true);
                    }
                }
            });
        }
        // The string was built before clearing, so emptying the buffers here does not change what
        // is posted.
        clearBuffers();
    }

    @Override
    public void onFailure(final int reason)
    {
        setAudioFocus(false);
        stopped = true;
        try
        {
            if (executor != null)
            {
                ExecutorService running = executor;
                executor = null;
                running.shutdownNow();
                running.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            }
            consumerThread.interrupt();
            consumerThread.join();
        } catch (Exception e) {}
        // The reason code is turned into text by getErrorMessage, and the buffers are cleared
        // after the post is queued.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onError(getErrorMessage(reason));
                }
            }
        });
        clearBuffers();
    }

    private String getErrorMessage(int reason)
    {
        // Codes without a case, such as -10, get the default message. The default label sitting
        // between cases does not affect matching, so 15 and 16 still reach their own cases. Code
        // 14 picks its message by whether the network is available.
        switch(reason)
        {
            case 4:
            case 13:
                return "连接服务器异常，请重试";
            case 1:
                return "连接服务器异常，请重试";
            case 2:
                return "无法连接";
            case 3:
                return "录音错误，请重新说话";
            case 10:
                return "语音处理器错误";
            case 11:
                    return "网络不可用，请重试";
            case 14:
                {
                    if (Environment.isNetworkAvailable(context))
                    {
                        return "网络通信异常，是否禁止了输入法联网?";
                    }
                    return "连接服务器异常，请重试";
                }
            case 8:
                return "服务器繁忙，请稍后重试";
                
            case 7:
                return "未找到匹配结果，请重新说话";
                
            case 6:
                return "未检测到声音，请重新说话";
            case 5:
                return "未安装语音搜索";
            default:
                return "出错，请重试";
            case 15:
                return "录音错误，请检查录音权限是否被禁止";
            case 16:
                return "未检测到声音，请重新说话";
        }
    }
    
    private void setAudioFocus(boolean isPlaying)
    {
        if(context == null)
            return;
        
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (isPlaying)
        {
            // Focus is requested with no change listener, so the session gets no notice when focus
            // is lost; abandoning with null matches that request.
            am.requestAudioFocus(null, 3 /* music */, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        else
        {
            am.abandonAudioFocus(null);
        }
    }
}
