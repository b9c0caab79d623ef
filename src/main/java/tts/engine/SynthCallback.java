/*
 * Plays 16 kHz mono 16-bit PCM through a streaming AudioTrack, and first passes the audio through
 * a SpeechProcessor when the speed is above 1.0. prepareTrack must run before writeAudio, which
 * otherwise returns AudioTrack.ERROR. releaseTrack frees the track under the lock so the next
 * prepareTrack builds a new one. The processor is static, so every instance shares it and its
 * speed.
 */
package tts.engine;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import androidx.annotation.RequiresApi;

import app.tts2.SpeechProcessor;

/**
 * 语音合成回调
 * 处理音频播放
 */
public class SynthCallback {

    public static final int CHANNEL_MASK = AudioFormat.CHANNEL_OUT_MONO;
    public static final int SAMPLE_RATE = 16000;
    public static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * This size is in bytes. At 16000 samples per second and 2 bytes per sample, 8192 bytes hold
     * 4096 samples, about 0.26 s of audio.
     */
    public static final int MIN_BUFFER_SIZE = 8192; // 最小缓冲区大小
    public static final String TAG = "SynthCallback";
    /**
     * Read only when the track is created, so a change made through setUsage2 takes effect only
     * after releaseTrack and the next prepareTrack.
     */
    public int usage;
    public static SpeechProcessor sharedProcessor;
    public float speed;
    public AudioTrack track;// Android音频播放类
    public final Object lock = new Object();

    public static int streamType = AudioManager.STREAM_MUSIC;

    public SynthCallback() {
        usage = 0;
        speed = 1.0f;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public int prepareTrack() {
        // 初始化播放器
        if (track == null) {
            synchronized (lock) {
                track = createAudioTrack();
            }
        }

        // Speeds at or below 1.0 leave the processor alone, and writeAudio then bypasses it.
        if (speed > 1.0) {
            if (sharedProcessor == null) {
                sharedProcessor = createProcessor(speed);
            } else {
                sharedProcessor.setSpeed(speed);
            }
        }

        return TextToSpeech.SUCCESS;
    }

    public void flush() {

    }

    /**
     * 写入音频数据的方法
     */
    public int writeAudio(byte[] text, int offset, int len) {
        byte[] data = text;
        // This also covers a failed createAudioTrack, which leaves track null even though
        // prepareTrack still returned SUCCESS.
        if (track == null || track.getState() != AudioTrack.STATE_INITIALIZED) {
            Log.e(TAG, " AudioTrack is not initialized.");
            return AudioTrack.ERROR;
        }
        if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
            // 播放状态不是播放 调用播放 可能是之前停止过
            track.play();
        }
        if (speed > 1.0) {
            drainProcessor(track, data);
            return AudioTrack.SUCCESS;
        } else {
            int pos = 0;
            // In stream mode write may accept fewer bytes than offered, so pos advances until the
            // whole array is written. A zero or negative result, which is an AudioTrack error
            // code, ends the loop early.
            while (pos < data.length) {
                // 已经接受了的数据大小
                // 写入播放流
                final int bytesWritten = track.write(data, pos, data.length - pos);
                if (bytesWritten <= 0) {
                    return TextToSpeech.SUCCESS;
                }
                pos += bytesWritten;
            }
            return TextToSpeech.SUCCESS;
        }
    }

    public void releaseTrack() {
        synchronized (lock) {
            if (track != null) {
                track.release();
                track = null;
            }
        }
    }

    public final SpeechProcessor createProcessor(float speed) {
        SpeechProcessor sp = new SpeechProcessor(16000, 1);
        sp.setSpeed(speed);
        return sp;
    }

    public final void drainProcessor(AudioTrack track, byte[] data) {
        // The output buffer is twice the input size. A 3200-byte chunk (0.1 s in this format) gets
        // 6400 bytes. readBytes is called repeatedly, so output larger than the buffer is drained
        // over several writes.
        byte[] outData = new byte[data.length * 2];
        int outCount = 0;

        sharedProcessor.writeBytes(data, data.length);
        do {
            outCount = sharedProcessor.readBytes(outData, outData.length);
            if (outCount > 0) {
                track.write(outData, 0, outCount);
            }
        } while (outCount > 0);
    }

    public int getQueueLength() {
        return 0;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public final AudioTrack createAudioTrack() {
        int minBufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, CHANNEL_MASK, ENCODING);
        // getMinBufferSize returns a negative error code for unsupported parameters. Taking the
        // max with 8192 still gives a positive size in that case.
        int bufferSize = Math.max(MIN_BUFFER_SIZE, minBufferSize);
        AudioFormat format = (new AudioFormat.Builder())
                .setChannelMask(CHANNEL_MASK)
                .setEncoding(ENCODING)
                .setSampleRate(SAMPLE_RATE)
                .build();
        AudioAttributes attr = (new AudioAttributes.Builder())
                .setUsage(usage)
                .build();
        AudioTrack audioTrack = new AudioTrack(attr, format, bufferSize,
                AudioTrack.MODE_STREAM,
                AudioManager.AUDIO_SESSION_ID_GENERATE);
        if (audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
           Log.w(TAG, "Unable to create audio track.");
           audioTrack.release();
           return null;
        }
        return audioTrack;
    }

    public void setUsage2(int usage) {
        this.usage = usage;
    }

    public void setSpeed(float value) {
        // Repeating the current value does nothing. Lowering the speed to 1.0 or below keeps the
        // processor at its old speed, but writeAudio stops using it.
        if (value != this.speed) {
            this.speed = value;
            if (value > 1.0) {
                if (sharedProcessor == null) {
                    sharedProcessor = createProcessor(value);
                } else {
                    sharedProcessor.setSpeed(value);
                }
            }
        }
    }

}
