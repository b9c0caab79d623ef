/*
 * Wraps an engine that examines incoming audio, gathers the samples it hands back into a
 * 32768-sample buffer, and hands them out in fixed-size chunks. Each process call pushes a block
 * to the engine and then reads the shared DetectionState to decide what to copy or whether to
 * stop. It times out after about three seconds of input while inactive, or, with endOnSilence,
 * finishes once ratio reaches 1.17. readChunk drains samples from the front and moves the rest
 * forward.
 */
package com.evrovan.speech.endpoint;

import android.text.TextUtils;

import java.util.Arrays;

public class VoiceActivityDetector {
  /**
   * index[0] is the read position and index[1] the write position; nothing in this class changes
   * the read position from 0.
   */
  private short[] buf;
  private int[] index;
  /**
   * process only reads active, ended, voiced and ratio; it sets finished, timedOut and elapsed.
   */
  public DetectionState state;

  private void advanceVoiced() {
    // The engine is given buf and the write index and returns a count that moves the write index
    // forward.
    int n = engine.copyHistory(buf, index[1]);
    index[1] += n;
  }

  private void advanceUnvoiced() {
    int n = engine.copyOutput(buf, index[1]);
    index[1] += n;
  }

  public VoiceActivityDetector(int channelNum, int sampleRate,
                               int frameSize, int frameHop,
                               int historySize, int tailSize,
                               double timeSmooth, double voiceFallFactor, double voiceFallLevel,
                               double voiceAttack, double voiceCanon,
                               double timeVoiceFallMin, double timeVoiceFallFactor,
                               double timeVoiceAttack, int silenceFrames, int noiseFrames,
                               int maxVoicedFrames, boolean endOnSilence) {

    this.sampleRate = sampleRate;
    this.endOnSilence = endOnSilence;
    state = new DetectionState();
    // One device model gets 55 instead of 50; the field is static, so the change also holds for
    // detectors created later.
    if(TextUtils.equals(DeviceUtils.DeviceInfo.getModel(),"Nexus 4"))
    	energyThreshold = 55;

    engine = new VoiceActivityDetector2(sampleRate, frameSize, frameHop,
        2 * historySize, historySize + tailSize,
        timeSmooth, voiceFallFactor, voiceFallLevel,
        voiceAttack, voiceCanon,
        timeVoiceFallMin, timeVoiceFallFactor,
        timeVoiceAttack, silenceFrames, noiseFrames,
        this, 20, energyThreshold);

    buf = new short[32768];
    index = new int[] { 0, 0 };
    finished = false;
    count = 0;
  }
  
  private VoiceActivityDetector2 engine;
  private boolean finished;
  private int count;
  private int sampleRate;
  private boolean endOnSilence;
  static private float energyThreshold = 50;

  public DetectionState process(short[] inputBuffer, int n) {
    // The third argument is a 1-based block counter.
    engine.pushSamples(inputBuffer, n, 1 + count++);

    if (state.active) {
      if (state.ended) {
        // Voiced history is copied before the output, so it lands earlier in the buffer.
        if (state.voiced) {
          advanceVoiced();
        }

        advanceUnvoiced();
      } else {
        if (state.ratio < 1.17) {
          advanceUnvoiced();
        } else if (endOnSilence) {
          finished = true;
          state.finished = true;
          advanceUnvoiced();
        }
      }
    } else {
      // Example: at 16000 Hz with 320-sample blocks each call adds 0.02 s, so the timeout fires
      // after about 150 inactive calls.
      if (state.elapsed < 3.0) {
        state.elapsed += 1.0*n/sampleRate;
      } else {
        finished = true;
        state.finished = true;
        state.timedOut = true;
      }
    }

    return state;
  }

  public short[] readChunk(int n) {
    if (state.active && n > 0) {
      int writeIndex = index[1];
      int readIndex = index[0];
      int count = writeIndex - readIndex;

      if (count < 0) {
        return null;
      }

      if (!finished) {
        // Before finishing, only whole chunks are returned; example: 1000 buffered samples with n
        // 320 return 960 and keep 40.
        count -= count % n;
      }

      if (count <= 0) {
        return null;
      }

      if (count + readIndex >= buf.length) {
        count = buf.length - readIndex;
      }

      int copyCount = count;
      int paddedLength;

      if (copyCount % n == 0) {
        paddedLength = copyCount;
      } else {
        // After finishing, the remainder is zero-padded to a multiple of n; example: 1000 samples
        // with n 320 give a 1280-sample array.
        paddedLength = copyCount + n - (copyCount % n);
      }

      if (paddedLength == 0) {
        return null;
      }

      short[] buffer = new short[paddedLength];
      System.arraycopy(buf, readIndex, buffer, 0, copyCount);

      // Pad with zeros
      if (copyCount < paddedLength) {
        Arrays.fill(buffer, copyCount, paddedLength, (short)0);
      }

      writeIndex = index[1];

      if (copyCount < writeIndex) {
        // Moves the unread samples to the front of the buffer; this relies on the read position
        // being 0.
        System.arraycopy(buf, copyCount, buf, index[0], writeIndex - copyCount);
      }

      index[1] -= copyCount;
      return buffer;
    } else {
      return null;
    }
  }

  public class DetectionState {
    public boolean finished = false;
    public boolean active = false;
    public boolean ended = false;
    public boolean voiced = false;
    public boolean timedOut = false;
    public double elapsed = 0;
    public double ratio = 0.0;
  }
}
