// Stand-in for the vivo speech SDK (com.vivo.speechsdk), which is not available here: the init callback.
package com.vivo.speechsdk.api;

public interface InitListener {
    void onSuccess();

    void onError(SpeechError error);
}
