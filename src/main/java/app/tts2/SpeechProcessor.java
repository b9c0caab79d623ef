package app.tts2;

/**
 * Changes the speed of 16-bit little-endian PCM speech without changing its pitch, by overlap-add:
 * every step takes a 20 ms piece of input, cross-fades its first 10 ms into the end of the piece
 * before, and moves on speed × 20 ms in the input. At speed 2.0, 1 s of input gives about 0.5 s.
 * Input shorter than one piece waits for the next write.
 */
public class SpeechProcessor {
    public final int channels;
    /** Output step and cross-fade length, in frames (one sample per channel). */
    public final int hop;
    public final int overlap;
    public float speed = 1.0F;

    public short[] input = new short[0];
    public int inputFrames;
    /** Input position of the next piece, as a fraction so that speeds like 1.5 keep their average. */
    public double inputPos;
    public short[] tail;
    public boolean hasTail;

    public short[] output = new short[0];
    public int outputFrames;

    public SpeechProcessor(int sampleRate, int channels) {
        this.channels = Math.max(1, channels);
        this.hop = Math.max(1, sampleRate / 50);
        this.overlap = Math.max(1, sampleRate / 100);
        this.tail = new short[overlap * this.channels];
    }

    public void setSpeed(float speed) {
        this.speed = speed > 0 ? speed : 1.0F;
    }

    public void writeBytes(byte[] data, int len) {
        int frames = len / (2 * channels);
        input = ensure(input, (inputFrames + frames) * channels);
        for (int i = 0; i < frames * channels; i++) {
            input[inputFrames * channels + i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        inputFrames += frames;
        process();
    }

    /** Copies up to maxLen bytes of processed speech into out and returns how many were copied. */
    public int readBytes(byte[] out, int maxLen) {
        int frames = Math.min(outputFrames, maxLen / (2 * channels));
        int samples = frames * channels;
        for (int i = 0; i < samples; i++) {
            out[2 * i] = (byte) output[i];
            out[2 * i + 1] = (byte) (output[i] >> 8);
        }
        System.arraycopy(output, samples, output, 0, (outputFrames - frames) * channels);
        outputFrames -= frames;
        return samples * 2;
    }

    public final void process() {
        if (speed == 1.0F && !hasTail) {
            // Unchanged speed: the input is passed through as it is.
            append(input, 0, inputFrames);
            inputFrames = 0;
            return;
        }
        while ((int) inputPos + hop + overlap <= inputFrames) {
            int start = (int) inputPos * channels;
            output = ensure(output, (outputFrames + hop) * channels);
            int at = outputFrames * channels;
            for (int i = 0; i < overlap * channels; i++) {
                short sample = input[start + i];
                if (hasTail) {
                    float w = (float) (i / channels) / overlap;
                    sample = (short) (tail[i] * (1 - w) + sample * w);
                }
                output[at + i] = sample;
            }
            System.arraycopy(input, start + overlap * channels, output, at + overlap * channels,
                    (hop - overlap) * channels);
            outputFrames += hop;
            System.arraycopy(input, start + hop * channels, tail, 0, overlap * channels);
            hasTail = true;
            inputPos += hop * speed;
        }
        // Drop the input that no later piece can reach.
        int used = Math.min((int) inputPos, inputFrames);
        System.arraycopy(input, used * channels, input, 0, (inputFrames - used) * channels);
        inputFrames -= used;
        inputPos -= used;
    }

    public final void append(short[] src, int from, int frames) {
        output = ensure(output, (outputFrames + frames) * channels);
        System.arraycopy(src, from * channels, output, outputFrames * channels, frames * channels);
        outputFrames += frames;
    }

    public static short[] ensure(short[] buffer, int size) {
        if (buffer.length >= size) {
            return buffer;
        }
        short[] bigger = new short[Math.max(size, buffer.length * 2)];
        System.arraycopy(buffer, 0, bigger, 0, buffer.length);
        return bigger;
    }
}
