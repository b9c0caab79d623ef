/*
 * Receives an engine's init outcome; the engines here pass TextToSpeech status codes.
 */
package tts.engine;

public interface TtsInitCallback {
    void onInit(int status);
}
