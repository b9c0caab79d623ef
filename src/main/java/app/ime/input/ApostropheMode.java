/*
 * Key handler that, while the editor panel is collapsed, turns key code 39 into a commit of the
 * string "1" and hands every other key to KeyInputHandler.
 */
package app.ime.input;

import app.ime.core.KeyDefinition;
import com.wellelor.input_sogou.service.ImeService;

public class ApostropheMode extends KeyInputHandler {

    public static ApostropheMode mInstance;

    public ApostropheMode(ImeService service) {
        super(service);
    }

    /**
     * Lazy singleton: the service given on the first call is kept, and the argument of every later
     * call is ignored.
     */
    public static ApostropheMode getInstance(ImeService service) {
        if (mInstance == null) {
            mInstance = new ApostropheMode(service);
        }
        return mInstance;
    }

    @Override
    public void handleKeyCode(int keyCode) {
        switch (keyCode) {
            default:
                super.handleKeyCode(keyCode);
                break;
        }
    }

    @Override
    public void dispatchKeyEvent(KeyDefinition key) {
        if (key == null) return;
        if ((key.getKeyCode() == 39) && (!service.editorPanel.isExpanded())) {
            service.commitWord("1");
        } else {
            super.dispatchKeyEvent(key);
        }
    }

}
