/*
 * Classifies incoming 16-bit sample blocks as speech or silence, frame by frame. pushSamples
 * appends each block after the samples left pending by the previous call. analyzeFrames windows
 * each frame, runs fft, smooths the power spectrum and tracks per-bin noise levels, then marks a
 * frame as speech when it passes an energy gate and enough bins pass their thresholds in four
 * bands split at 2, 4 and 6 kHz. pushSamples then updates context.state and releases consumed
 * samples for copyOutput; until state.active is set, it also keeps a bounded copy of them for
 * copyHistory.
 */
package com.evrovan.speech.endpoint;

public class VoiceActivityDetector2 {
    private int fftSize;
    private int[] bitReverse;
    private int binCount;
    private float energyThreshold;
    /**
     * Counts frames over the detector's whole life and is never reset, so the mode 1 warm-up
     * covers only the first warmupFrames frames ever analysed.
     */
    private int frameCount;
    private int frameHop;
    private int historyPos;
    private int lowBandEnd;
    private int highBandEnd;
    private int historySize;
    private int midBandEnd;
    private int outputCount;
    private VoiceActivityDetector context;
    private double[] cosTable;
    private int fftStages;
    private double[] imagPart;
    private double[] realPart;
    private double[] sinTable;
    private double[] smoothKernel;
    private int smoothHalfWidth;
    private double[] smoothedSpectrum;
    private double lowBandThreshold;
    private double midBandThreshold;
    private double highBandThreshold;
    private double topBandThreshold;
    private short[] inputBuffer;
    private int sampleRate;
    private int frameSize;
    private int bufferLimit;
    private short[] outputBuffer;
    private short[] historyBuffer;
    /**
     * Samples at the front of inputBuffer that no frame offset has moved past yet; they are
     * analysed again together with the next block.
     */
    private int pendingCount;
    private int bufferEnd;
    private double smoothing;
    private double fallFactor;
    private double fallMargin;
    private double bandSmoothing;
    private int warmupFrames;
    private double[] window;
    private double[] windowedFrame;
    private double[] powerSpectrum;
    /**
     * These per-bin arrays have binCount entries. noiseEstimate is a running average of the
     * smoothed spectrum, noiseFloor a slower tracker kept at or below it, prevNoise the previous
     * frame's estimate, and noiseSeen the smoothed estimate-to-floor ratio used by the band tests.
     */
    private double[] noiseEstimate;
    private double[] noiseFloor;
    private double[] prevNoise;
    private double[] noiseSeen;
    private int silenceFrames;
    private int speechFrames;


    /**
     * fftSize must be a power of two, or the doubling loop never reaches it; 256 gives 8 stages.
     * Each bitReverse entry reverses the low fftStages bits of its index, so with 8 entries index
     * 1 (001) maps to 4 (100). The trig tables cover angles 2πi/fftSize for i below fftSize/2, the
     * only indices fft reads.
     */
    private void initTables() {
        int i = 0;
        this.fftStages = 0;
        int size = 1;
        while (size != this.fftSize) {
            this.fftStages++;
            size *= 2;
        }
        for (int index = 0; index < this.fftSize; index++) {
            this.bitReverse[index] = 0;
            int bits = index;
            for (int stage = 0; stage < this.fftStages; stage++) {
                this.bitReverse[index] = (this.bitReverse[index] << 1) | (bits & 1);
                bits >>= 1;
            }
        }
        while (i < this.fftSize / 2) {
            this.sinTable[i] = Math.sin((((double) i) * 6.2831852d) / ((double) this.fftSize));
            this.cosTable[i] = Math.cos((((double) i) * 6.2831852d) / ((double) this.fftSize));
            i++;
        }
    }

    /**
     * Appends outputBuffer's outputCount samples to historyBuffer, dropping the oldest when they
     * don't fit. With historySize 100, historyPos 90 and outputCount 20, overflow is 10, so
     * samples 10 to 89 move to 0 to 79, the new ones fill 80 to 99, and historyPos becomes 100.
     * pushSamples calls it before refilling outputBuffer, so it appends the previous call's
     * output.
     */
    private void addHistoryObservation() {
        if (this.historyPos + this.outputCount > this.historySize) {
            int overflow = (this.historyPos + this.outputCount) - this.historySize;
            short[] kept = new short[(this.historyPos - overflow)];
            System.arraycopy(this.historyBuffer, overflow, kept, 0, kept.length);
            System.arraycopy(kept, 0, this.historyBuffer, 0, this.historyPos - overflow);
            System.arraycopy(this.outputBuffer, 0, this.historyBuffer, this.historySize - this.outputCount, this.outputCount);
            this.historyPos = this.historySize;
            return;
        }
        System.arraycopy(this.outputBuffer, 0, this.historyBuffer, this.historyPos, this.outputCount);
        this.historyPos += this.outputCount;
    }

    /**
     * Returns the samples released by the last accepted pushSamples call; target needs room for
     * outputCount entries from offset.
     */
    public int copyOutput(short[] target, int offset) {
        if (target == null || this.outputCount <= 0) {
            return 0;
        }
        System.arraycopy(this.outputBuffer, 0, target, offset, this.outputCount);
        return this.outputCount;
    }

    /**
     * Performs an iterative radix-2 forward transform: input is scattered into bit-reversed order
     * with zero imaginary parts, then each stage merges neighbouring blocks with butterflies. At
     * stage s, span is 2^(s-1) and groups is fftSize/2^s; each butterfly pairs top with top+span
     * and uses twiddle index k*groups. For fftSize 8, stage 1 pairs (0,1), (2,3), (4,5) and (6,7).
     */
    private void fft(double[] input, double[] real, double[] imag) {
        for (int i = 0; i < this.fftSize; i++) {
            real[this.bitReverse[i]] = input[i];
            imag[this.bitReverse[i]] = 0.0d;
        }
        int groups = this.fftSize / 2;
        int span = 1;
        for (int stage = 1; stage <= this.fftStages; stage++) {
            int next = span;
            int pos = 0;
            for (int group = 0; group < groups; group++) {
                int top = pos;
                pos = next;
                for (int k = 0; k < span; k++) {
                    // The lower element is multiplied by e^(-iθ), which makes this the forward
                    // rather than the inverse transform.
                    double tempReal = (real[pos] * this.cosTable[k * groups]) + (imag[pos] * this.sinTable[k * groups]);
                    double tempImag = (imag[pos] * this.cosTable[k * groups]) - (real[pos] * this.sinTable[k * groups]);
                    real[pos] = real[top] - tempReal;
                    imag[pos] = imag[top] - tempImag;
                    real[top] = real[top] + tempReal;
                    imag[top] = imag[top] + tempImag;
                    top++;
                    pos++;
                }
                next = pos + span;
            }
            groups /= 2;
            span *= 2;
        }
    }

    // mode 1 uses the first warmupFrames frames to seed the noise estimates
    private void analyzeFrames(int mode) {
        int offset = 0;
        this.speechFrames = 0;
        this.silenceFrames = 0;
        double[] bandRatios = new double[]{0.0d, 0.0d, 0.0d, 0.0d};
        // A frame is taken only when it ends strictly before bufferEnd. With frameSize 400,
        // frameHop 160 and 512 buffered samples, only offset 0 qualifies; offset finishes at 160,
        // and 352 samples stay pending.
        while (offset + this.frameSize < this.bufferEnd) {
            this.frameCount++;
            double energy = 0.0d;
            for (int n = 0; n < this.frameSize; n++) {
                this.windowedFrame[n] = this.window[n] * ((double) this.inputBuffer[offset + n]);
                energy += (double) (this.inputBuffer[offset + n] * this.inputBuffer[offset + n]);
            }
            // The tiny constant keeps log10 finite on an all-zero frame, which then scores about
            // -156.5 dB.
            double energyDb = Math.log10((energy / ((double) this.frameSize)) + 2.2204e-16d) * 10.0d;
            // When frameSize is below fftSize, the frame is zero-padded, because the tail of
            // windowedFrame is never written.
            fft(this.windowedFrame, this.realPart, this.imagPart);
            this.powerSpectrum[0] = 0.0d;
            int bin;
            for (bin = 1; bin < this.binCount; bin++) {
                this.powerSpectrum[bin] = (this.realPart[bin] * this.realPart[bin]) + (this.imagPart[bin] * this.imagPart[bin]);
            }
            // Smoothing runs in three parts: the first bins clip the kernel at bin 0, the middle
            // bins use it whole, and the last part clips it at binCount-1. Each sum is divided by
            // the weights actually used, so clipped edges are not pulled low. Bins 0 and
            // binCount-1 of smoothedSpectrum are never written and stay 0.
            for (bin = 1; bin < this.smoothHalfWidth; bin++) {
                this.smoothedSpectrum[bin] = 0.0d;
                double weightSum = 0.0d;
                for (int j = 0; j <= this.smoothHalfWidth + bin; j++) {
                    this.smoothedSpectrum[bin] = this.smoothedSpectrum[bin] + (this.powerSpectrum[j] * this.smoothKernel[(j - bin) + this.smoothHalfWidth]);
                    weightSum += this.smoothKernel[(j - bin) + this.smoothHalfWidth];
                }
                this.smoothedSpectrum[bin] = this.smoothedSpectrum[bin] / weightSum;
            }
            for (bin = this.smoothHalfWidth; bin < (this.binCount - 1) - this.smoothHalfWidth; bin++) {
                this.smoothedSpectrum[bin] = 0.0d;
                double weightSum = 0.0d;
                for (int j = bin - this.smoothHalfWidth; j <= this.smoothHalfWidth + bin; j++) {
                    this.smoothedSpectrum[bin] = this.smoothedSpectrum[bin] + (this.powerSpectrum[j] * this.smoothKernel[(j - bin) + this.smoothHalfWidth]);
                    weightSum += this.smoothKernel[(j - bin) + this.smoothHalfWidth];
                }
                this.smoothedSpectrum[bin] = this.smoothedSpectrum[bin] / weightSum;
            }
            for (bin = (this.binCount - 1) - this.smoothHalfWidth; bin < this.binCount - 1; bin++) {
                this.smoothedSpectrum[bin] = 0.0d;
                double weightSum = 0.0d;
                for (int j = bin - this.smoothHalfWidth; j < this.binCount; j++) {
                    this.smoothedSpectrum[bin] = this.smoothedSpectrum[bin] + (this.powerSpectrum[j] * this.smoothKernel[(j - bin) + this.smoothHalfWidth]);
                    weightSum += this.smoothKernel[(j - bin) + this.smoothHalfWidth];
                }
                this.smoothedSpectrum[bin] = this.smoothedSpectrum[bin] / weightSum;
            }
            if (mode != 1 || this.frameCount > this.warmupFrames) {
                for (bin = 0; bin < this.binCount; bin++) {
                    this.noiseEstimate[bin] = this.noiseEstimate[bin] * this.smoothing + (1.0d - this.smoothing) * this.smoothedSpectrum[bin];
                }
                for (bin = 0; bin < this.binCount; bin++) {
                    if (this.noiseFloor[bin] < this.noiseEstimate[bin]) {
                        // While the estimate sits above the floor, the floor moves slowly toward
                        // (estimate - fallMargin*prevNoise)/(1 - fallMargin). When the estimate
                        // falls to or below the floor, the floor drops straight to it.
                        this.noiseFloor[bin] = this.noiseFloor[bin] * this.fallFactor + (1.0d - this.fallFactor) * (this.noiseEstimate[bin] - this.prevNoise[bin] * this.fallMargin) / (1.0d - this.fallMargin);
                    } else {
                        this.noiseFloor[bin] = this.noiseEstimate[bin];
                    }
                }
                for (bin = 0; bin < this.binCount; bin++) {
                    this.noiseSeen[bin] = this.noiseSeen[bin] * this.bandSmoothing + (1.0d - this.bandSmoothing) * (this.noiseEstimate[bin] / (this.noiseFloor[bin] + 2.2204e-16d));
                }
                for (bin = 0; bin < 4; bin++) {
                    bandRatios[bin] = 0.0d;
                }
                // The bands are [1, lowBandEnd), [lowBandEnd, midBandEnd), [midBandEnd,
                // highBandEnd) and [highBandEnd, binCount-1), each tested against its own
                // threshold.
                for (bin = 1; bin < this.lowBandEnd; bin++) {
                    if (this.noiseSeen[bin] >= this.lowBandThreshold) {
                        bandRatios[0] = bandRatios[0] + 1.0d;
                    }
                }
                for (bin = this.lowBandEnd; bin < this.midBandEnd; bin++) {
                    if (this.noiseSeen[bin] >= this.midBandThreshold) {
                        bandRatios[1] = bandRatios[1] + 1.0d;
                    }
                }
                for (bin = this.midBandEnd; bin < this.highBandEnd; bin++) {
                    if (this.noiseSeen[bin] >= this.highBandThreshold) {
                        bandRatios[2] = bandRatios[2] + 1.0d;
                    }
                }
                for (bin = this.highBandEnd; bin < this.binCount - 1; bin++) {
                    if (this.noiseSeen[bin] >= this.topBandThreshold) {
                        bandRatios[3] = bandRatios[3] + 1.0d;
                    }
                }
                // This is tested on raw counts before normalising: at least half of all bins from
                // midBandEnd upward must pass.
                boolean highBandActive = (bandRatios[2] + bandRatios[3]) / ((double) ((this.binCount - 1) - this.midBandEnd)) >= 0.5d;
                // Each count becomes a fraction of its band's width. With fftSize 256 at 16000 Hz
                // the edges are bins 32, 64 and 96 of 129, so the bands hold 31, 32, 32 and 32
                // bins. Ten passing low bins then give 0.32, enough for that band to count.
                bandRatios[0] = bandRatios[0] / ((double) (this.lowBandEnd - 1));
                bandRatios[1] = bandRatios[1] / ((double) (this.midBandEnd - this.lowBandEnd));
                bandRatios[2] = bandRatios[2] / ((double) (this.highBandEnd - this.midBandEnd));
                bandRatios[3] = bandRatios[3] / ((double) ((this.binCount - 1) - this.highBandEnd));
                int activeBands = 0;
                for (bin = 0; bin < 4; bin++) {
                    if (bandRatios[bin] >= 0.3d) {
                        activeBands++;
                    }
                }
                boolean isSpeech = activeBands >= 1 || highBandActive;
                // The energy gate comes first: a frame below energyThreshold counts as silence
                // whatever its spectrum shows.
                if (energyDb < this.energyThreshold) {
                    this.silenceFrames++;
                } else if (isSpeech) {
                    this.speechFrames++;
                } else {
                    this.silenceFrames++;
                }
                System.arraycopy(this.noiseEstimate, 0, this.prevNoise, 0, this.binCount);
            } else {
                for (bin = 0; bin < this.binCount; bin++) {
                    // Each warm-up frame adds 1/warmupFrames of its spectrum, so starting from
                    // zero all three arrays end up holding the average spectrum of those frames;
                    // these frames are counted as neither speech nor silence.
                    this.noiseEstimate[bin] = this.noiseEstimate[bin] + (this.smoothedSpectrum[bin] / ((double) this.warmupFrames));
                    this.noiseFloor[bin] = this.noiseFloor[bin] + (this.smoothedSpectrum[bin] / ((double) this.warmupFrames));
                    this.prevNoise[bin] = this.prevNoise[bin] + (this.smoothedSpectrum[bin] / ((double) this.warmupFrames));
                }
            }
            offset += this.frameHop;
        }
        this.pendingCount = this.bufferEnd - offset;
    }

    /**
     * A block that would take the buffer past bufferLimit is neither copied nor analysed.
     */
    public void pushSamples(short[] samples, int count, int mode) {
        if (samples != null && count > 0) {
            this.bufferEnd = this.pendingCount + count;
            if (this.bufferEnd <= this.bufferLimit) {
                System.arraycopy(samples, 0, this.inputBuffer, this.pendingCount, count);
                this.speechFrames = 0;
                this.silenceFrames = 0;
                analyzeFrames(mode);
                if (!this.context.state.active) {
                    addHistoryObservation();
                }
                // Samples before the final offset go to outputBuffer, and the pending remainder
                // moves to the front of inputBuffer; in the 512-sample case, 160 go out and 352
                // stay.
                System.arraycopy(this.inputBuffer, 0, this.outputBuffer, 0, this.bufferEnd - this.pendingCount);
                this.outputCount = this.bufferEnd - this.pendingCount;
                short[] pending = new short[this.pendingCount];
                System.arraycopy(this.inputBuffer, this.outputCount, pending, 0, pending.length);
                System.arraycopy(pending, 0, this.inputBuffer, 0, this.pendingCount);
                // ratio grows by 0.01 per frame across consecutive calls without speech, and
                // restarts from this call's count after a call that had speech; state.ended then
                // records whether this call had speech.
                boolean hasSpeech = this.speechFrames > 0;
                if (this.context.state.ended && !hasSpeech) {
                    this.context.state.ratio = ((double) (this.speechFrames + this.silenceFrames)) * 0.01d;
                } else if (!this.context.state.ended && !hasSpeech) {
                    this.context.state.ratio += ((double) (this.speechFrames + this.silenceFrames)) * 0.01d;
                }
                this.context.state.ended = hasSpeech;
                // voiced is true only on the call where speech first sets active; later calls with
                // speech clear it. Nothing here clears active, so history stops growing once
                // speech is found.
                if (hasSpeech && !this.context.state.active) {
                    this.context.state.voiced = true;
                    this.context.state.active = true;
                } else if (hasSpeech && this.context.state.active) {
                    this.context.state.voiced = false;
                }
            }
        }
    }

    public int copyHistory(short[] target, int offset) {
        if (target == null || this.historyPos <= 0) {
            return 0;
        }
        System.arraycopy(this.historyBuffer, 0, target, offset, this.historyPos);
        return this.historyPos;
    }

    /**
     * frameSize must not exceed fftSize, since each frame is written into windowedFrame, and
     * fftSize must be a power of two for initTables.
     */
    public VoiceActivityDetector2(int sampleRate, int frameSize, int frameHop, int extraBuffer, int historySize, double smoothing, double fallFactor, double fallMargin, double bandSmoothing, double lowBandThreshold, double midBandThreshold, double highBandThreshold, double topBandThreshold, int fftSize, int smoothHalfWidth, VoiceActivityDetector context, int warmupFrames, float energyThreshold) {
        int i = 0;
        this.sampleRate = sampleRate;
        this.frameSize = frameSize;
        this.frameHop = frameHop;
        this.bufferLimit = frameSize + extraBuffer;
        this.pendingCount = 0;
        this.bufferEnd = 0;
        this.historySize = historySize;
        this.frameCount = 0;
        this.smoothing = smoothing;
        this.fallFactor = fallFactor;
        this.fallMargin = fallMargin;
        this.bandSmoothing = bandSmoothing;
        this.warmupFrames = warmupFrames;
        this.energyThreshold = energyThreshold;
        this.inputBuffer = new short[this.bufferLimit];
        this.outputBuffer = new short[this.bufferLimit];
        this.outputCount = 0;
        this.historyBuffer = new short[historySize];
        this.historyPos = 0;
        this.window = new double[frameSize];
        // Hamming window
        for (int n = 0; n < this.frameSize; n++) {
            this.window[n] = 0.54d - (0.46d * Math.cos((((double) ((n * 2) + 1)) * 3.1415926d) / ((double) this.frameSize)));
        }
        this.fftSize = fftSize;
        this.binCount = (fftSize / 2) + 1;
        this.lowBandEnd = (fftSize * 2000) / this.sampleRate;
        this.midBandEnd = (fftSize * 4000) / this.sampleRate;
        this.highBandEnd = (fftSize * 6000) / this.sampleRate;
        this.lowBandThreshold = lowBandThreshold;
        this.midBandThreshold = midBandThreshold;
        this.highBandThreshold = highBandThreshold;
        this.topBandThreshold = topBandThreshold;
        this.bitReverse = new int[fftSize];
        this.sinTable = new double[fftSize / 2];
        this.cosTable = new double[fftSize / 2];
        this.windowedFrame = new double[fftSize];
        this.realPart = new double[fftSize];
        this.imagPart = new double[fftSize];
        this.powerSpectrum = new double[this.binCount];
        this.smoothedSpectrum = new double[this.binCount];
        this.noiseEstimate = new double[this.binCount];
        this.noiseFloor = new double[this.binCount];
        this.prevNoise = new double[this.binCount];
        this.noiseSeen = new double[this.binCount];
        for (int bin = 0; bin < this.binCount; bin++) {
            this.noiseSeen[bin] = 1.0d;
        }
        this.smoothHalfWidth = smoothHalfWidth;
        this.smoothKernel = new double[((smoothHalfWidth * 2) + 1)];
        // Triangular smoothing kernel peaking at the centre
        double step = 1.0d / ((double) (smoothHalfWidth + 1));
        // With smoothHalfWidth 2, step is 1/3 and the kernel reads 1/3, 2/3, 1, 2/3, 1/3.
        while (i < this.smoothHalfWidth) {
            int next = i + 1;
            this.smoothKernel[(this.smoothHalfWidth * 2) - i] = ((double) next) * step;
            this.smoothKernel[i] = ((double) next) * step;
            i = next;
        }
        this.smoothKernel[this.smoothHalfWidth] = 1.0d;
        this.context = context;
        initTables();
    }
}
