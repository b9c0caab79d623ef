package asr;

/**
 * Base of the speech recognition engines. The voice panel drives an engine through
 * startRecognition / stopRecognition / cancel / release, and the engine reports to listener.
 * The other methods are hooks the engines may override.
 */
public abstract class BaseAsrEngine {
    public AsrListener listener;

    public BaseAsrEngine(AsrListener listener) {
        this.listener = listener;
    }

    /** Starts a session; engines call super first. continuous is the hands-free mode. */
    public void startRecognition(boolean continuous) {
        onStart();
    }

    /** Ends talking; the result still comes. */
    public void stopRecognition() {
        onStop();
    }

    /** Ends talking; the panel drops the result that still comes. */
    public void cancel() {
        stopRecognition();
    }

    public void release() {
        releaseVoiceInput();
        onRelease();
    }

    public void reset() {
    }

    /** Called once by AsrEngineFactory after the engine is made. */
    public void onInitialize() {
    }

    public void releaseVoiceInput() {
    }

    public void onEngineStopped() {
    }

    public void onStopped() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onRelease() {
    }
}
