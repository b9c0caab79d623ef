package com.evrovan.speech.endpoint;

public class SampleRateUtils {

	// Maps an audio device sample rate code to the rate in Hz
	public static final int toSampleRate(final int code) {
		// Codes 0 and 3 both give 16000. -1 and unknown codes give 0, which is not a usable rate.
		switch (code) {
		case 0:
		case 3:
			return 16000;
		case 2:
			return 8000;
		case -1:
		default:
			return 0;
		}
	}
}
