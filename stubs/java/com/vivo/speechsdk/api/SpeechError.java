// Stand-in for the vivo speech SDK (com.vivo.speechsdk), which is not available here: an error code and message.
package com.vivo.speechsdk.api;

public class SpeechError {
    private final int code;
    private final String message;

    public SpeechError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "SpeechError(" + code + ", " + message + ")";
    }
}
