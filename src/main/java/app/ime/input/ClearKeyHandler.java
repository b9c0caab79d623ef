/*
 * Changes only the clear code 1007: it announces the clear, drops queued keys and closes the
 * editor panel in place of the base deletion of field text. All other codes and key dispatch go to
 * the base class.
 */
package app.ime.input;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;

import app.ime.core.KeyDefinition;

public class ClearKeyHandler extends KeyInputHandler {
    /**
     * Shared instance; later getInstance calls ignore their service argument.
     */
    public static ClearKeyHandler instance;

    public ClearKeyHandler(ImeService service) {
        super(service);
    }

    public static ClearKeyHandler getInstance(ImeService service) {
        if (instance == null) {
            instance = new ClearKeyHandler(service);
        }
        return instance;
    }

    @Override
    public void handleKeyCode(int code) {
        switch (code) {
            case 1007: //clear function
                service.speak(service.getString(R.string.clear));  //add tips
                pendingKeys.clear();
                service.editorPanel.dismiss();
                break;
            default:
                super.handleKeyCode(code);
                break;
        }
    }

    @Override
    public void dispatchKeyEvent(KeyDefinition key) {
        super.dispatchKeyEvent(key);
    }
}
