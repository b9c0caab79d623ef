/*
 * Speech engine tied to the input service; its start, stop and release hooks do nothing, and the
 * public engine field starts null.
 */
package ime.speech;

import asr.AsrListener;
import asr.BaseAsrEngine;

import com.wellelor.input_sogou.service.ImeService;
import com.vivo.speechsdk.asr.api.ASREngine;

public class ImeSpeechController extends BaseAsrEngine {
    public ImeService imeService;
    public ASREngine asrEngine = null;

    public ImeSpeechController(ImeService imeService, AsrListener listener) {
        super(listener);
        this.imeService = imeService;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRelease() {

    }
}
