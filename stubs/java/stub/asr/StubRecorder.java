// Part of the speech-SDK stand-ins (not project code): the recording both recogniser stand-ins (the Volcengine
// SpeechEngine and the vivo ASREngine) drive. It records through Android's AudioRecord (16 kHz mono PCM, 100 ms frames,
// in real time) and reveals the given text one more character every 200 ms of audio. It reports on the recording thread, to the
// callback, which maps it to its SDK's messages: onStart, onVolume each frame, onPartial for each longer prefix of the
// text, then at stopRequested or, with autoStop, endSilenceMs of audio after the whole text: onFinal. With no text it
// is silence: after frontSilenceMs of audio (with autoStop) or at stopRequested, onNoSpeech. A recorder that cannot
// be opened or read gives onRecordError. Once cancelled it reports nothing more after the recording.
package stub.asr;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.util.Arrays;

public class StubRecorder {
    public interface Callback {
        void onStart();

        void onVolume(int volume, byte[] pcm);

        void onPartial(String text, long audioMs);

        void onFinal(String text, long audioMs);

        void onNoSpeech();

        void onRecordError(String message);
    }

    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_MS = 100;
    private static final int MS_PER_CHAR = 200;

    public volatile boolean stopRequested;
    public volatile boolean cancelled;

    public void record(String text, int audioSource, boolean autoStop, int frontSilenceMs, int endSilenceMs,
            Callback callback) {
        int bufSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE * 2 * FRAME_MS / 1000);
        AudioRecord recorder;
        try {
            recorder = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufSize);
        } catch (RuntimeException e) {
            recorder = null;
        }
        if (recorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            if (recorder != null) recorder.release();
            callback.onRecordError("recorder unavailable");
            return;
        }
        recorder.startRecording();
        callback.onStart();
        byte[] frame = new byte[SAMPLE_RATE * 2 * FRAME_MS / 1000];
        long audioMs = 0;
        long wholeTextAt = -1;
        int shown = 0;
        int length = text.codePointCount(0, text.length());
        boolean recordError = false;
        long startedAt = System.currentTimeMillis();
        while (!stopRequested && !cancelled) {
            int n = recorder.read(frame, 0, frame.length);
            if (n <= 0) {
                recordError = true;
                break;
            }
            audioMs += n * 1000L / (SAMPLE_RATE * 2);
            // Audio comes at its own pace, as from a microphone, even where read does not block for it.
            long ahead = audioMs - (System.currentTimeMillis() - startedAt);
            if (ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            byte[] data = Arrays.copyOf(frame, n);
            callback.onVolume(volumeOf(data), data);
            if (length == 0) {
                if (autoStop && audioMs >= frontSilenceMs) break;
                continue;
            }
            int now = (int) Math.min(length, audioMs / MS_PER_CHAR + 1);
            if (now > shown) {
                shown = now;
                callback.onPartial(text.substring(0, text.offsetByCodePoints(0, now)), audioMs);
                if (now == length) wholeTextAt = audioMs;
            }
            if (autoStop && wholeTextAt >= 0 && audioMs - wholeTextAt >= endSilenceMs) break;
        }
        recorder.stop();
        recorder.release();
        if (cancelled) return;
        if (recordError) {
            callback.onRecordError("recording failed");
        } else if (length == 0) {
            callback.onNoSpeech();
        } else {
            callback.onFinal(text, audioMs);
        }
    }

    /** Loudness of 16-bit little-endian PCM in dB over one sample unit (0 for silence), at most 100. */
    private static int volumeOf(byte[] pcm) {
        double sum = 0;
        int samples = pcm.length / 2;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            sum += (double) s * s;
        }
        if (samples == 0 || sum == 0) return 0;
        return (int) Math.min(100, Math.max(0, 10 * Math.log10(sum / samples)));
    }
}
