package com.evrovan.speech.net;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.evrovan.speech.session.SpeechSession;

import java.util.Arrays;

/**
 * The session's recorder: reads 100 ms frames of 16-bit mono PCM and hands them to the session
 * handler (message 4, arg1 = frame number, negative for the last frame). It stops after
 * maxSegments frames, when the session is finished (talking ended) or on release. Message 1 tells
 * that recording started, 2 the first audio, 10 a recording error.
 */
public class UploadWorker implements Runnable {
    private final int sampleRate;
    private final SpeechSession session;
    private final int maxSegments;
    private Handler handler;
    private volatile boolean released;

    public UploadWorker(int sampleRate, TelephonyManager telephonyManager, boolean lowLatency, SpeechSession session,
                        ConnectivityManager connectivityManager, Context context, boolean streaming, int maxSegments) {
        this.sampleRate = sampleRate;
        this.session = session;
        this.maxSegments = maxSegments;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void release() {
        released = true;
    }

    @Override
    public void run() {
        int frameSize = sampleRate / 10;
        AudioRecord recorder;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(AudioRecord.getMinBufferSize(sampleRate,
                            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), frameSize * 2));
        } catch (RuntimeException e) {
            recorder = null;
        }
        if (recorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            if (recorder != null) recorder.release();
            handler.obtainMessage(10, 15, 0).sendToTarget();
            return;
        }
        recorder.startRecording();
        handler.obtainMessage(1).sendToTarget();
        short[] frame = new short[frameSize];
        int seq = 0;
        boolean failed = false;
        while (!released) {
            int n = recorder.read(frame, 0, frameSize);
            if (n <= 0) {
                failed = true;
                break;
            }
            seq++;
            if (seq == 1) handler.obtainMessage(2).sendToTarget();
            boolean last = seq >= maxSegments || session.isFinished();
            handler.obtainMessage(4, last ? -seq : seq, 0, Arrays.copyOf(frame, n)).sendToTarget();
            if (last) break;
        }
        recorder.stop();
        recorder.release();
        if (failed && !released) {
            handler.obtainMessage(10, 3, 0).sendToTarget();
        } else if (!released) {
            // After the frames above, on the session's thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    session.finishRecognition();
                }
            });
        }
    }
}
