package asr;

/**
 * Receives a recognition session's events from an engine ({@link BaseAsrEngine}). The engines call
 * it from the main thread.
 */
public interface AsrListener {
    /** Recording has started. */
    void onEngineStarted();

    /** The session is over: no more results come from it. */
    void onFinish();

    void onError(int errorCode, String errorMsg);

    /** Final text; results[0] is the best one. */
    void onResults(String[] results);

    void onPartialResults(String[] results);
}
