/*
 * Runs one speech recognition session on its own looper thread. The constructor turns the options
 * into request fields and creates an upload worker, an audio encoder and an eight-thread pool.
 * run() installs a handler that maps integer message codes to steps. Byte audio is cut into
 * packetSize pieces and each piece is queued on the pool as a RecognitionRequest, with a negative
 * sequence number marking the last piece. Results, errors and state changes come back as messages
 * and go to the listener's callback, or in request mode through a translation executor. Message 8
 * releases the workers and pool and quits the looper, and the methods that end the session post
 * it.
 */
package com.evrovan.speech.session;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evrovan.speech.endpoint.ResultParser;
import com.evrovan.speech.endpoint.SystemInfo;
import com.evrovan.speech.net.AudioEncoder;
import com.evrovan.speech.net.NetworkMonitor;
import com.evrovan.speech.net.RecognitionRequest;
import com.evrovan.speech.net.UploadWorker;
import com.evrovan.speech.net.VoiceUploadTask;
import com.evrovan.speech.translate.TranslationCallback;
import com.evrovan.speech.translate.TranslationExecutor;
import com.evrovan.speech.translate.TranslationHttpClient;
import com.evrovan.speech.translate.TranslationRetrier;
import com.evrovan.speech.translate.TranslationService;
import com.sohu.inputmethod.internet.NetWorkSettingInfoManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 语音识别会话
 */
public class SpeechSession implements Runnable {

	/**
	 * Set to null by release(); ensureWorkers() builds a new one when it is null.
	 */
	private UploadWorker uploader;
	/**
	 * Its isRunning() decides whether audio events are still posted to eventHandler.
	 */
	private AudioEncoder receiver;
	/**
	 * Created in run() on the session thread and null before that; the listener, uploader and
	 * encoder receive it so they can post messages back here.
	 */
	private Handler handler;
    /**
     * Optional outside handler that gets audio as message 0 and an end notice as message 1.
     */
    private Handler eventHandler = null;
    /**
     * True when latencyMode is 0; it is passed to encodeParams as its continuous argument.
     */
    private boolean lowLatency = false;
    private int sampleRate;
	/**
	 * Fixed pool of eight threads from createWorkers(); every outgoing packet request runs on it.
	 */
	private ExecutorService threadPool = null;
	/**
	 * Holds leftover bytes shorter than one packet between dispatch calls; sized by
	 * allocateAudioBuffer() from packetSize.
	 */
	private byte[] buffer;
	/**
	 * Credentials copied into every RecognitionRequest.
	 */
	private String clientKey, clientSecret;	
	private Context context;
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;
	private NetworkMonitor networkHelper;
	private SpeechListener listener = null;
	/**
	 * One ResultParser per allowed packet, filled by createChunks().
	 */
	private ResultParser[] chunks;
	private int resultCount = 0;	
	/**
	 * Number of valid bytes at the start of buffer; reset to 0 once they are joined into a full
	 * packet or flushed.
	 */
	private int bufferOffset;
	private String deviceId;
	/**
	 * Stays 0 until setTimeoutLevel() is called.
	 */
	private int timeoutMs = 0;
	private String serverUrl;
	/**
	 * Packets sent so far; the dispatch methods undo the increment and stop when it would pass
	 * their limit.
	 */
	private int segmentCount = 0;
	/**
	 * active gates every message; running gates results; cancelled drops short audio; endOfStream
	 * drops byte audio once a final packet is queued; finished marks the end of recognition.
	 */
	private boolean running = false, active = false, finished = false,
			cancelled = false, endOfStream = false;
	/**
	 * True only after area 3 routes recognised text to translation.
	 */
	private boolean requestMode;
    private String encodedParams;
	/**
	 * Text forms of options sent with each request; timestamp is the creation time in
	 * milliseconds.
	 */
	private String timestamp, channelText, areaText, formatText, appId;
	private  String deviceInfo,token;
	private int flags, areaCode, outputType = 1, vadMode;
	private boolean compressed, keepAudio = false, debugMode;
	private int silenceThreshold = 0;
	/**
	 * Work area where dispatchAudio joins the first two segments; its 3000 bytes hold two
	 * 1500-byte packets.
	 */
	private byte[] scratch;
	/**
	 * maxPackets is overwritten in the constructor with maxSegmentCount; packetSize 3000 selects
	 * dispatchFixedAudio.
	 */
	private int maxPackets = 60, packetSize = 3000, retryCount = 1, netType = 0;	
    /**
     * When true, error 6 calls sendPendingRequest() instead of ending the session.
     */
    private boolean restartOnTimeout = false;
    /**
     * Changed only through updateSilence(); a positive value lets sendPendingRequest() send a
     * closing packet.
     */
    private int silenceCounter = 0;
    /**
     * Taken from the constructor's continuous flag; when false no RecognitionRequest is sent and
     * packets can go out only as VoiceUploadTask over UDP.
     */
    private boolean streaming = true;
    private TranslationService request;
    private TranslationExecutor executor;
    /**
     * maxCount when continuous, otherwise maxCount + 1.
     */
    private int maxSegmentCount = 0;

    /**
     * Session thread body: prepares a looper, creates the handler, hands it to the collaborators,
     * queues the start message and then blocks in the loop until message 8 quits it.
     */
    @Override
    public void run() {
        this.running = true;
        this.active = true;
        // Must come before the Handler is built, since the handler binds to this thread's looper.
        Looper.prepare();
        this.handler = new Handler(Looper.myLooper()) {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // An exception in one step is printed and the loop keeps running.
                try {
                    processMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Collaborators post their events through this handler, so they must get it before message
        // 0 starts them.
        this.listener.setHandler(this.handler);
        this.uploader.setHandler(this.handler);
        this.receiver.setUiHandler(this.handler);
        // Message 0 goes through the queue so startSession() runs on this thread.
        Message startMsg = this.handler.obtainMessage(0);
        startMsg.sendToTarget();
        Looper.loop();
    }

    /**
     * Routes each message code to its step: 0 start, 1 ready, 2 begin, 3 cancel, 4 short audio, 5
     * byte audio, 6 result, 7 error, 8 release, 9 partial result, 10 error and finish, 11 state.
     */
    private void processMessage(Message msg) {
        // After message 8 clears active, any message still queued is ignored.
        if (!this.active) {
            return;
        }
        switch (msg.what) {
            case 0:
                startSession();
                break;
            case 1:
                notifyReady();
                break;
            case 2:
                notifyBegin();
                break;
            case 3:
                cancelQueued();
                break;
            case 4:
                // Short audio is dropped after a cancel, after the final packet, or when there is
                // no array.
                if (!(this.cancelled || this.endOfStream || msg.obj == null)) {
                    dispatchShortAudio(msg.arg1, (short[]) msg.obj);
                }
                break;
            case 5:
                if (this.endOfStream) {
                    break;
                }
                byte[] data = (byte[]) msg.obj;
                if (data == null) {
                    break;
                }
                // The default 3000-byte packet uses the one-packet-per-request path; after
                // useSmallPackets() the path that joins the first two segments is used.
                if (this.packetSize == 3000) {
                    dispatchFixedAudio(msg.arg1, (byte[]) msg.obj);
                    break;
                }
                dispatchAudio(msg.arg1, (byte[]) msg.obj);
                break;
            case 6:
                // Cleared by cancelQueued() and abortPending(), so late results are dropped.
                if (!this.running) {
                    break;
                }
                handleResult((List) msg.obj);
                break;
            case 7:
                notifyError(msg.arg1);
                break;
            case 8:
                // Cleared before release() so messages that arrive during teardown are skipped.
                this.active = false;
                release();
                Looper.myLooper().quit();
                break;
            case 9:
                notifyPartialResult((List) msg.obj);
                break;
            case 10:
                notifyErrorAndFinish(msg.arg1);
                break;
            case 11:
                notifyState(((Boolean) msg.obj).booleanValue());
        }
    }

    /**
     * Starts the workers, then in streaming mode sends an opening request with sequence 0, length
     * 0 and no audio on its own thread.
     */
    private void startSession() {
        ensureWorkers();
        if (this.streaming) {
            RecognitionRequest request = new RecognitionRequest(this.deviceId,
                    this.encodedParams, this.areaText, this.appId,
                    this.timestamp, 0, 0, this.channelText, this.formatText,
                    null, true, this, 0, this.debugMode,
                    this.clientKey, this.clientSecret);
            new Thread(request).start();
        }
    }

    private void notifyReady() {
        if (this.listener.getCallback() != null) {
            this.listener.getCallback().onReady(null);
        }
    }

    private void notifyBegin() {
        if (this.listener.getCallback() != null) {
            this.listener.getCallback().onBegin();
        }
    }

    /**
     * Stops result handling, removes queued results and schedules the release.
     */
    private void cancelQueued() {
        this.running = false;
        this.handler.removeMessages(6);
        this.handler.obtainMessage(8).sendToTarget();
    }

    /**
     * Passes one block of samples to the callback with its volume and copies it to eventHandler
     * while the encoder runs.
     */
    private void dispatchShortAudio(int seq, short[] data) {
        // Once recognition has finished, later short-audio messages are dropped at message 4.
        if (this.finished) {
            this.cancelled = true;
        }
        if (this.listener.getCallback() != null) {
            this.listener.getCallback().onAudio(data);
            this.listener.getCallback().onVolume(computeVolume(data));
        }
        if (this.eventHandler != null && this.receiver.isRunning()) {
            Message eventMsg = this.eventHandler.obtainMessage(0);
            // A positive sequence after finishing is negated to mark the last block, so sequence 5
            // becomes -5.
            if (seq <= 0 || !this.finished) {
                eventMsg.arg1 = seq;
            } else {
                eventMsg.arg1 = -seq;
            }
            eventMsg.obj = data;
            eventMsg.sendToTarget();
        }
    }

    /**
     * Joins buffer with data into packetSize pieces: the first two pieces are collected in scratch
     * and sent together as part 1, and later pieces are sent alone as part segmentIndex - 1. With
     * packetSize 1500, an empty buffer and 4000 bytes, piece 1 fills scratch[0..1500), piece 2
     * fills scratch[1500..3000) and scratch is sent with length 3000; the remaining 1000 bytes
     * stay in buffer.
     */
    private synchronized void dispatchAudio(int seq, byte[] data) {
        int outerOffset;
        int packetOffset = 0;
        boolean isFinalPacket = false;
        if (!this.endOfStream) {
            outerOffset = 0;
            while (true) {
                // The loop runs while the leftover plus the unread part of data still fills a
                // packet.
                if ((this.bufferOffset + data.length) - packetOffset < this.packetSize) {
                    break;
                }
                this.segmentCount++;
                // Past maxPackets the count is restored and the rest of data is ignored.
                if (this.segmentCount > this.maxPackets) {
                    this.segmentCount--;
                    return;
                }
                int segmentIndex = this.segmentCount;
                // The piece that reaches maxPackets is made final by negating seq.
                boolean final_ = segmentIndex == this.maxPackets && seq > 0;
                if (final_) {
                    seq = -seq;
                }
                // Only the piece that uses up every remaining byte is final; with bufferOffset
                // 200, 1300 unread bytes and packetSize 1500, 200 + 1300 = 1500, so it is.
                isFinalPacket = seq < 0 && (this.bufferOffset + data.length) - packetOffset == this.packetSize;
                if (isFinalPacket) {
                    this.endOfStream = true;
                }
                boolean singleChunk;
                int chunkIndex;
                if (segmentIndex > 2) {
                    singleChunk = false;
                    // The first two segments share part 1, so segment 3 is sent as part 2.
                    chunkIndex = segmentIndex - 1;
                    byte[] chunk = new byte[this.packetSize];
                    System.arraycopy(this.buffer, 0, chunk, 0, this.bufferOffset);
                    System.arraycopy(data, packetOffset, chunk, this.bufferOffset, this.packetSize - this.bufferOffset);
                    if (this.streaming) {
                        this.threadPool.execute(new RecognitionRequest(this.deviceId,
                                this.encodedParams,
                                this.areaText,
                                this.appId,
                                this.timestamp,
                                isFinalPacket?-chunkIndex:chunkIndex,
                                this.packetSize,
                                this.channelText,
                                this.formatText,
                                chunk,
                                false,
                                this,
                                0,
                                this.debugMode,
                                this.clientKey,
                                this.clientSecret));
                    }
                    // A final piece is queued a second time with the argument before debugMode set
                    // to 1 instead of 0.
                    if (isFinalPacket && this.streaming) {
                        this.threadPool.execute(new RecognitionRequest(this.deviceId,
                                this.encodedParams,
                                this.areaText,
                                this.appId,
                                this.timestamp,
                                isFinalPacket?-chunkIndex:chunkIndex,
                                this.packetSize,
                                this.channelText,
                                this.formatText,
                                chunk,
                                false,
                                this,
                                1,
                                this.debugMode,
                                this.clientKey,
                                this.clientSecret));
                    }
                } else {
                    // The first two segments are collected in scratch and sent together
                    singleChunk = segmentIndex == 2 || isFinalPacket;
                    if (singleChunk) {
                        outerOffset = this.packetSize * segmentIndex;
                    }
                    // The leftover goes first, at this segment's slot in scratch; the bytes from
                    // data follow it.
                    System.arraycopy(this.buffer, 0, this.scratch, this.packetSize * (segmentIndex-1), this.bufferOffset);
                    System.arraycopy(data, packetOffset, this.scratch, ((this.segmentCount-1) * this.packetSize)+this.bufferOffset, this.packetSize-this.bufferOffset);
                    chunkIndex = 1;
                    if (singleChunk) {
                        if (this.streaming) {
                            this.threadPool.execute(new RecognitionRequest(this.deviceId,
                                    this.encodedParams,
                                    this.areaText,
                                    this.appId,
                                    this.timestamp, isFinalPacket?-chunkIndex:chunkIndex,
                                    outerOffset,
                                    this.channelText,
                                    this.formatText,
                                    this.scratch,
                                    false,
                                    this,
                                    0,
                                    this.debugMode,
                                    this.clientKey,
                                    this.clientSecret));
                        }
                        if (isFinalPacket && this.streaming) {
                            this.threadPool.execute(new RecognitionRequest(this.deviceId,
                                    this.encodedParams,
                                    this.areaText,
                                    this.appId,
                                    this.timestamp, isFinalPacket?-chunkIndex:chunkIndex,
                                    outerOffset,
                                    this.channelText,
                                    this.formatText,
                                    this.scratch,
                                    false,
                                    this,
                                    1,
                                    this.debugMode,
                                    this.clientKey,
                                    this.clientSecret));
                        }
                    }
                }
                // Advances by the bytes taken from data; the leftover has been used, so the offset
                // returns to 0.
                packetOffset += this.packetSize - this.bufferOffset;
                this.bufferOffset = 0;
            }
            // The unread tail is shorter than the free space in buffer, so it fits.
            System.arraycopy(data, packetOffset, this.buffer, this.bufferOffset, data.length - packetOffset);
            this.bufferOffset += data.length - packetOffset;
            // A negative seq with leftover bytes flushes them as a short final piece.
            if (this.bufferOffset != 0 && seq < 0) {
                this.endOfStream = true;
                if (this.bufferOffset > this.packetSize) {
                    this.bufferOffset = this.packetSize;
                }
                if (this.segmentCount <= this.maxPackets) {
                    this.segmentCount++;
                }
                byte[] finalChunk;
                int partIndex;
                // After two segments the tail goes alone as part segmentCount - 1 with its own
                // length. Otherwise it is appended to scratch and scratch is sent as part 1; with
                // segmentCount 2 and 700 bytes the length is 1500 + 700 = 2200.
                if (this.segmentCount > 2) {
                    finalChunk = new byte[this.bufferOffset];
                    System.arraycopy(this.buffer, 0, finalChunk, 0, this.bufferOffset);
                    partIndex = this.segmentCount -1;
                    outerOffset = this.bufferOffset;
                } else {
                    System.arraycopy(this.buffer, 0, this.scratch, (this.segmentCount -1) * this.packetSize, this.bufferOffset);
                    finalChunk = this.scratch;
                    outerOffset = ((this.segmentCount -1) * this.packetSize) + this.bufferOffset;
                    partIndex = 1;
                }
                // The final piece is queued twice, with 0 and then 1 in the argument before
                // debugMode.
                if (this.streaming) {
                    this.threadPool.execute(new RecognitionRequest(this.deviceId,
                            this.encodedParams,
                            this.areaText,
                            this.appId,
                            this.timestamp, -partIndex,
                            outerOffset,
                            this.channelText,
                            this.formatText,
                            finalChunk,
                            false,
                            this,
                            0,
                            this.debugMode,
                            this.clientKey,
                            this.clientSecret));
                    this.threadPool.execute(new RecognitionRequest(this.deviceId,
                            this.encodedParams,
                            this.areaText,
                            this.appId,
                            this.timestamp, -partIndex,
                            outerOffset,
                            this.channelText,
                            this.formatText,
                            finalChunk,
                            false,
                            this,
                            1,
                            this.debugMode,
                            this.clientKey,
                            this.clientSecret));
                }
                this.bufferOffset = 0;
            }
        }
    }

    /**
     * Reports an error that ends the session, then schedules the release.
     */
    private void notifyErrorAndFinish(int errnum) {
        if (this.listener.getCallback() != null) {
            this.listener.getCallback().onErrorAndFinish(errnum);
        }
        this.handler.obtainMessage(8).sendToTarget();
    }

    /**
     * In request mode only the translated text reaches the callback, so partial results are
     * dropped.
     */
    private void notifyPartialResult(List<List<String>> result) {
        if (this.requestMode) {
            return;
        }
        if (this.listener.getCallback() != null) {
            this.listener.getCallback().onPartialResult(result);
        }
    }

    private void notifyState(boolean active) {
        if (this.listener.getCallback() != null) {
            this.listener.getCallback().onState(active);
        }
    }

    /**
     * In request mode the first string of the first list is translated on the pool, which keeps
     * the looper free; an empty result becomes error 16. Otherwise the result goes to the
     * callback, and the session is released either way.
     */
    private void handleResult(List<List<String>> result) {
        if (this.requestMode) {
            if (isValidResult(result)) {
                final String text = result.get(0).get(0);
                this.threadPool.execute(new Runnable() {
                    public void run() {
                        // areaCode here is the 1 that setArea passes to initRequest.
                        SpeechSession.this.executor.execute(new TranslationService.TranslationRequest(text),
                                SpeechSession.this.requestCallback,
                                SpeechSession.this.areaCode);
                    }
                });
            } else {
                notifyError(16);
            }
        } else if (this.listener.getCallback() != null) {
            this.listener.getCallback().onResult(result);
            this.handler.obtainMessage(8).sendToTarget();
        } else {
            this.handler.obtainMessage(8).sendToTarget();
        }
    }

    /**
     * With restartOnTimeout set, error 6 does not end the session; sendPendingRequest() runs, and
     * when silenceCounter is not positive nothing more happens here.
     */
    private void notifyError(int errnum) {
        if (!this.restartOnTimeout || errnum != 6) {
            if (this.listener.getCallback() != null) {
                this.listener.getCallback().onError(errnum);
            }
            this.handler.obtainMessage(8).sendToTarget();
        } else {
            sendPendingRequest();
        }
    }

    public String getToken(){
        return this.token;
    }

    /**
     * True only when the first list exists and its first string is non-empty.
     */
    private boolean isValidResult(List<List<String>> results) {
        return results != null && results.size() != 0 && results.get(0) != null && results.get(0).size() != 0 && !TextUtils.isEmpty(results.get(0).get(0));
    }

    public void markFinished() {
        this.finished = true;
    }

    /**
     * Each sample's magnitude is clamped to 20000 and mapped to 2.5e-5·a² below 200, else
     * ln(1.1123·a − 219.7438). Both pieces give about 1 at a = 200. The mean is scaled so that
     * full amplitude 20000 gives 20.
     */
    private float computeVolume(short[] data) {
        double lnVolume;
        double total = 0.0;
        double scale = 20 / Math.log((20000 * 1.1123d) + -219.7438);
        for (short value : data) {
            double amplitude = (double) Math.abs(value);
            if (amplitude > 20000.0d) {
                amplitude = 20000.0d;
            }
            if (amplitude < 200.0d) {
                lnVolume = 2.5E-5d * amplitude * amplitude;
            } else {
                lnVolume = Math.log((1.1123d * amplitude) + -219.7438);
            }
            total += lnVolume;
        }
        return (float) ((total / ((double) data.length)) * scale);
    }

    /**
     * Maps a level to a timeout: 0 gives 8000 ms, 2 and 3 give 9000 ms, and 1, 4 and any other
     * value give 10000 ms.
     */
    public void setTimeoutLevel(int level) {
        switch (level) {
            case 0:
                this.timeoutMs = 8000;
                return;
            case 1:
            case 4:
                this.timeoutMs = 10000;
                return;
            case 2:
            case 3:
                this.timeoutMs = 9000;
                return;
            default:
                this.timeoutMs = 10000;
                return;
        }
    }

    public void setRetryCount(int cnt) {
        this.retryCount = cnt;
    }

    public void setOutputType(int type) {
        this.outputType = type;
    }

    public void setKeepAudio(boolean keep) {
        this.keepAudio = keep;
    }

    public void setSilenceThreshold(int threshold) {
        this.silenceThreshold = threshold;
    }

    public void setVadMode(int mode) {
        this.vadMode = mode;
    }

    public void setServerUrl(String url) {
        this.serverUrl = url;
    }

    public void setResultCount(int count) {
        this.resultCount = count;
    }


    /**
     * Switches to request mode and builds the translation client from the area code, context and
     * timestamp. A TranslationRetrier with the cache type then wraps it as the executor that
     * handleResult uses.
     */
    private void initRequest(int areaCode, Context context,
            String timestamp, int cacheType) {
        this.requestMode = true;
        this.areaCode = areaCode;
        TranslationHttpClient httpClient = (TranslationHttpClient) (this.request = new TranslationHttpClient.Builder(areaCode,
                context, timestamp).build());
        this.executor = new TranslationRetrier(httpClient, cacheType);
    }

    public void setRestartOnTimeout(boolean restart) {
        this.restartOnTimeout = restart;
    }

    /**
     * Sends 60 zero bytes as a closing packet only when silenceCounter is positive and streaming
     * is on; a counter of 4 gives sequence -5, which marks it final.
     */
    private void sendPendingRequest() {
        if (this.silenceCounter > 0) {
            byte[] silence = new byte[60];
            Arrays.fill(silence,(byte) 0);
            if (this.streaming) {
                new Thread(new RecognitionRequest(this.deviceId,
                        this.encodedParams,
                        this.areaText,
                        this.appId,
                        this.timestamp,
                        -(this.silenceCounter + 1),
                        silence.length, this.channelText,
                        this.formatText,
                        silence,
                        true,
                        this,
                        0,
                        this.debugMode,
                        this.clientKey,
                        this.clientSecret)).start();
            }
        }
    }

    /**
     * A positive offset raises a non-negative counter only when it is larger, and a negative
     * offset replaces a non-negative counter. Once negative, the counter keeps its value: 3, then
     * 2, keeps 3; then -1 sets -1; then 5 is ignored. Zero changes nothing.
     */
    public synchronized void updateSilence(int offset) {
        if (offset > 0) {
            if (this.silenceCounter >= 0 && this.silenceCounter < offset) {
                this.silenceCounter = offset;
                return;
            }
        }
        if (offset < 0 && this.silenceCounter >= 0) {
            this.silenceCounter = offset;
        }
    }


    /**
     * Lets requestCallback reach the private error path.
     */
    public static void reportError(SpeechSession session, int code) {
        session.notifyError(code);
    }

    // Packs the request options into one decimal bit field
    public void encodeParams(int flags,
                             int encoding,
                             int mode,
                             int audioSource,
                             boolean continuous,
                             int vadMode) {
        // Slots are flags from bit 14, encoding from bit 9, an inverted continuous bit at 6,
        // vadMode at bit 5, mode from bit 3 and audioSource in the low bits. Each value must fit
        // its slot because the parts are ORed without masking. flags 1, encoding 2, mode 1,
        // audioSource 1, continuous false and vadMode 0 give 16384 + 1024 + 64 + 8 + 1 = "17481".
        int bits = 0;
        int flags_bits = flags << 14;
        int encoding_bits = encoding << 9;
        int continuous_bits = (!continuous ? 1 : 0) << 6;
        int vadMode_bits = vadMode << 5;
        int mode_bits = mode << 3;
        bits = bits | flags_bits | encoding_bits | continuous_bits | vadMode_bits | mode_bits | audioSource;
        this.encodedParams = Integer.toString(bits, 10);
    }

    public void setEventHandler(Handler eh) {
        this.eventHandler = eh;
    }

    /**
     * Set only by checkWifiMode(), in non-streaming mode on a connected wifi network.
     */
    private boolean useUdp = false;
    /**
     * Sequence of the last UDP upload; it turns negative with the final packet, which blocks
     * further uploads.
     */
    private int udpSeq = 0;

    /**
     * Sends every full packet alone, numbered by segmentCount, with a limit of maxPackets - 1.
     * With packetSize 3000, 1000 leftover bytes and 5000 new bytes, packet 1 is the leftover plus
     * 2000 bytes, packet 2 is the next 3000, and nothing remains.
     */
    private synchronized void dispatchFixedAudio(int arg1, byte[] data) {
        int dataOffset = 0;
        if (!endOfStream) {
            while ((this.bufferOffset + data.length) - dataOffset >= this.packetSize) {
                this.segmentCount++;
                if (this.segmentCount > this.maxPackets - 1) {
                    this.segmentCount--;
                    return;
                }
                // The packet that reaches maxPackets - 1 is made final by negating arg1.
                if (this.segmentCount == this.maxPackets - 1 && arg1 > 0) {
                    arg1 = 0 - arg1;
                }
                int finalFlag;
                // As in dispatchAudio, final only when this packet takes every remaining byte.
                if (arg1 < 0 && (this.bufferOffset + data.length) - dataOffset == this.packetSize) {
                    finalFlag = 1;
                } else {
                    finalFlag = 0;
                }
                if (finalFlag != 0) {
                    this.endOfStream = true;
                }
                byte[] chunk = new byte[this.packetSize];
                System.arraycopy(this.buffer, 0, chunk, 0, this.bufferOffset);
                System.arraycopy(data, dataOffset, chunk, this.bufferOffset, this.packetSize - this.bufferOffset);
                if (this.streaming) {
                    this.threadPool.execute(new RecognitionRequest(this.deviceId,
                            this.encodedParams,
                            this.areaText,
                            this.appId,
                            this.timestamp,
                            finalFlag != 0? -this.segmentCount : this.segmentCount,
                            this.packetSize,
                            this.channelText,
                            this.formatText,
                            chunk,
                            false,
                            this,
                            0,
                            this.debugMode,
                            this.clientKey,
                            this.clientSecret));
                } else if (this.useUdp && udpSeq >= 0 && udpSeq < maxSegmentCount) {
                    // The final packet, or the one that reaches maxSegmentCount, gets a negative
                    // number; with maxSegmentCount 3 the third upload goes as -3 and the guard
                    // then stops further uploads.
                    udpSeq++;
                    if (finalFlag != 0)
                        udpSeq = -this.segmentCount;
                    else if (udpSeq == maxSegmentCount)
                        udpSeq = -udpSeq;
                    else udpSeq = this.segmentCount;

                    this.threadPool.execute(new VoiceUploadTask(this.deviceId,
                            this.timestamp, udpSeq
                            , this.packetSize
                            , chunk
                            , this.flags));
                }
                // A final packet is queued a second time with 1 in the argument before debugMode.
                if (finalFlag != 0 && this.streaming) {
                    this.threadPool.execute(new RecognitionRequest(this.deviceId,
                            this.encodedParams,
                            this.areaText,
                            this.appId,
                            this.timestamp,
                            finalFlag != 0? -this.segmentCount : this.segmentCount,
                            this.packetSize,
                            this.channelText,
                            this.formatText,
                            chunk,
                            false,
                            this,
                            1,
                            this.debugMode,
                            this.clientKey,
                            this.clientSecret));
                }
                // Moves past the bytes taken from data; the leftover is used up.
                dataOffset += this.packetSize - this.bufferOffset;
                this.bufferOffset = 0;
            }
            System.arraycopy(data, dataOffset, this.buffer, this.bufferOffset, data.length - dataOffset);
            this.bufferOffset += data.length - dataOffset;
            // A negative arg1 with leftover bytes flushes them as a short last packet.
            if (this.bufferOffset != 0 && arg1 < 0) {
                this.endOfStream = true;
                if (this.bufferOffset > this.packetSize) {
                    this.bufferOffset = this.packetSize;
                }
                byte[] finalChunk = new byte[this.bufferOffset];
                System.arraycopy(this.buffer, 0, finalChunk, 0, finalChunk.length);
                // The last packet counts as a segment unless the limit was already passed.
                if (this.segmentCount <= this.maxPackets - 1) {
                    this.segmentCount++;
                }
                if (this.streaming) {
                    this.threadPool.execute(new RecognitionRequest(this.deviceId,
                            this.encodedParams,
                            this.areaText,
                            this.appId,
                            this.timestamp,
                            -this.segmentCount,
                            this.bufferOffset,
                            this.channelText,
                            this.formatText,
                            finalChunk,
                            false,
                            this,
                            0,
                            this.debugMode,
                            this.clientKey,
                            this.clientSecret));
                    this.threadPool.execute(new RecognitionRequest(this.deviceId,
                            this.encodedParams,
                            this.areaText,
                            this.appId,
                            this.timestamp,
                            -this.segmentCount,
                            this.bufferOffset,
                            this.channelText,
                            this.formatText,
                            finalChunk,
                            false,
                            this,
                            1,
                            this.debugMode,
                            this.clientKey,
                            this.clientSecret));
                } else if (this.useUdp && udpSeq >= 0 && udpSeq < maxSegmentCount) {
                    // The tail always goes out as the last UDP upload, with a negative number.
                    udpSeq = -this.segmentCount;
                    this.threadPool.execute(new VoiceUploadTask(this.deviceId,
                            this.timestamp, udpSeq
                            , this.bufferOffset
                            , finalChunk
                            , this.flags));
                }

                // Clears the leftover so the flushed bytes are not sent again.
                this.bufferOffset = 0;
            }
        }
    }

    /**
     * Sets every stop flag, drops queued audio events and, while the encoder runs, tells
     * eventHandler the stream ended with message 1.
     */
    private void abortPending() {
        this.cancelled =  this.endOfStream = this.finished = true;
        this.running = false;
        if (this.eventHandler != null && this.receiver.isRunning()) {
            this.eventHandler.removeMessages(0);
            if (!this.eventHandler.hasMessages(0)) {
                Message msg = this.eventHandler.obtainMessage(1);
                msg.sendToTarget();
            }
        }
    }

    /**
     * Accepts areas 0 to 123. Area 3 switches to translation with area code 1 and sends "0" as
     * area text; any other area is sent as its decimal text, so 5 becomes "5".
     */
    private void setArea(int area, Context context, String timestamp, int cacheType) {
        if (area < 0 || area > 123) {
            throw new IllegalArgumentException("unknown area value");
        }
        if (area != 3) {
            this.requestMode = false;
            this.areaText = Integer.toString(area, 10);
            return;
        }
        initRequest(1, context, timestamp, cacheType);
        this.areaText = Integer.toString(0, 10);
    }

    /**
     * Finishes the uploader, stops pending audio and shuts the pool down, then clears the callback
     * so nothing more is reported.
     */
    private void release() {
        if (this.uploader != null) {
            markFinished();
            this.uploader.release();
            this.uploader = null;
        }
        if (this.receiver != null) {
            abortPending();
            this.receiver = null;
        }
        if (this.threadPool != null) {
            // Without UDP pending requests are interrupted; with UDP a helper thread lets queued
            // uploads run for up to one second so the looper does not wait.
            if (!this.useUdp) {
                this.threadPool.shutdownNow();
                this.threadPool = null;
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        threadPool.shutdown();
                        try {
                            threadPool.awaitTermination(1, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        threadPool = null;
                    }
                }.start();
            }
        }
        if (this.listener.getCallback() != null) {
            this.listener.setCallback(null);
        }
    }

    /**
     * Order matters: streaming is set before checkWifiMode() and createWorkers() read it,
     * networkHelper exists before checkWifiMode(), and timestamp exists before setArea() passes it
     * to initRequest(). encodeParams reads this.vadMode while it is still 0. The audio buffer and
     * chunks are not made here; allocateAudioBuffer() and createChunks() must be called.
     */
    public SpeechSession(SpeechListener listener, int area, int channel,
                          int format, int flags, int encoding, int mode, int audioSource, int latencyMode, int sampleRate,
                          String appId, Context context, TelephonyManager telephonyManager, ConnectivityManager connectivityManager,
                          boolean compressed, boolean debug, boolean continuous,
                          int maxCount, String accessKey, String secretKey, boolean fastMode) {
        this.listener = listener;
        this.lowLatency = latencyMode == 0;
        this.sampleRate = sampleRate;
        this.clientKey = accessKey;
        this.clientSecret = secretKey;
        this.context = context;
        this.telephonyManager = telephonyManager;
        this.connectivityManager = connectivityManager;
        this.streaming = continuous;
        if (continuous)
            this.maxSegmentCount = maxCount;
        else
            this.maxSegmentCount = maxCount + 1;
        // A non-continuous maxCount of 10 gives a limit of 11 packets.
        this.maxPackets = maxSegmentCount;
        this.networkHelper = new NetworkMonitor(telephonyManager, connectivityManager, context);
        checkWifiMode();
        this.compressed = compressed;
        this.debugMode = debug;
        if (debugMode) {
            this.flags = 0x421;
        } else {
            this.flags = 0x421;
        }
        this.deviceId = networkHelper.getOperatorName();
        this.netType = networkHelper.getCachedType();
        this.fastMode = fastMode;
        createWorkers();
        encodeParams(flags, encoding, mode, audioSource, lowLatency, this.vadMode);
        this.appId = appId;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        this.timestamp = String.valueOf(System.currentTimeMillis());
        this.channelText = Integer.toString(channel, 10);
        this.formatText = Integer.toString(format, 10);
        this.bufferOffset = 0;
        setArea(area, this.context, this.timestamp, 1);
        this.scratch = new byte[3000];
        Arrays.fill(this.scratch, (byte)0);
        this.segmentCount = 0;
        this.active = false;
        this.resultCount = 0;
        this.deviceInfo = SystemInfo.collectDeviceInfo(this.context, this.telephonyManager, this.connectivityManager);
    }

    /**
     * Enables UDP uploads only in non-streaming mode when the network is connected and named
     * "wifi".
     */
    private void checkWifiMode() {
        if(!streaming) {
            if (NetworkMonitor.isConnected(connectivityManager)
                    && networkHelper.getNetworkName().equals("wifi"))
                useUdp = true;
        }
    }

    /**
     * Rebuilds all three workers if release() cleared any of them, then starts them.
     */
    private void ensureWorkers() {
        if (this.uploader == null || this.receiver == null || this.threadPool == null) {
            createWorkers();
        }
        startWorkers();
    }

    /**
     * Uploader and encoder each run on a new thread.
     */
    private void startWorkers() {
        new Thread(this.uploader).start();
        new Thread(this.receiver).start();
    }

    private boolean fastMode;
    /**
     * In the constructor vadMode is still 0, so the listener timeout is set to 8000 there.
     */
    private void createWorkers() {
        uploader = new UploadWorker(sampleRate, telephonyManager, lowLatency, this,
                connectivityManager, context, streaming, maxSegmentCount);
        if (vadMode == 0) {
            this.listener.setTimeout(8000);
        }
        receiver = new AudioEncoder(vadMode, this, streaming, fastMode);
        threadPool = Executors.newFixedThreadPool(8);
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Uses the current maxPackets, so doubleSegmentLimit() must come first if it is used.
     */
    public void createChunks() {
        this.chunks = new ResultParser[this.maxPackets];
        for (int i = 0; i < this.maxPackets; i++) {
            this.chunks[i] = new ResultParser(this.maxPackets);
        }
    }

    public void generateToken() {
        this.token = NetWorkSettingInfoManager.getEncryptData(SystemInfo.appendRandomId(deviceInfo));
    }

    /**
     * Gives twice the segment limit less one, so 11 becomes 21.
     */
    public void doubleSegmentLimit() {
        this.maxPackets = (this.maxSegmentCount * 2) - 1;
    }

    /**
     * Switches byte audio to dispatchAudio; call it before allocateAudioBuffer(), which sizes
     * buffer from packetSize.
     */
    public void useSmallPackets() {
        this.packetSize = 1500;
    }

    public void allocateAudioBuffer() {
        this.buffer = new byte[this.packetSize];
        Arrays.fill(this.buffer, (byte) 0);
    }

    /**
     * Acts only on the first call; with UDP uploads still open it blocks the caller for 200 ms
     * before reporting the end.
     */
    public void finishRecognition() {
        if (!this.finished) {
            this.finished = true;
            if(this.useUdp && udpSeq >= 0) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (this.listener.getCallback() != null) {
                this.listener.getCallback().onRecognitionEnd();
            }
        }
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public int getFlags() {
        return this.flags;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public int getMaxPackets() {
        return this.maxPackets;
    }

    public int getMaxSegmentCount(){
    	return this.maxSegmentCount;
    }
    
    public ResultParser[] getChunks() {
        return this.chunks;
    }

    public int getNetType() {
        return this.netType;
    }

    public int getResultCount() {
        return this.resultCount;
    }

    public String getServerUrl() {
        return this.serverUrl;
    }

    public int getSilenceThreshold() {
        return this.silenceThreshold;
    }

    public int getTimeoutMs() {
        return this.timeoutMs;
    }

    public String getTimestamp() {
        return this.timestamp;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public boolean isCompressed() {
        return this.compressed;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public boolean isKeepAudio() {
        return this.keepAudio;
    }

    public int getOutputType() {
        return this.outputType;
    }

    /**
     * Success wraps the translated text as a one-sentence result, reports it and releases the
     * session; failure goes through the error path with the translator's error code.
     */
    public final TranslationCallback requestCallback = new TranslationCallback() {
        public void onSuccess(TranslationService.TranslationRequest request, int httpCode,
                String result) {
            List<List<String>> textResult = new ArrayList<List<String>>();
            List<String> sentence = new ArrayList<String>();
            sentence.add(result);
            textResult.add(sentence);
            if (SpeechSession.this.listener.getCallback() != null) {
                SpeechSession.this.listener.getCallback().onResult(textResult);
            }
            SpeechSession.this.handler.obtainMessage(8).sendToTarget();
        }

        public void onFailure(TranslationService.TranslationRequest request, int httpCode, int errorCode,
                Exception exception) {
            SpeechSession.reportError(SpeechSession.this, errorCode);
        }
    };
}
