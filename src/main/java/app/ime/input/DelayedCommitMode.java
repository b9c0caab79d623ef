/*
 * Multi-tap entry. Each press of a character key (type 1) shows that key's next character as
 * composing text, and repeated presses of the same key cycle through its characters. A one-second
 * timer on delayHandler finishes the composition when presses stop. pendingEvent remembers the
 * last character key, so the next press knows whether to cycle or start over. Key 1003 toggles
 * caps lock, and every other key or reset finishes any open composition first.
 */
package app.ime.input;

import android.os.Handler;
import android.os.Message;

import app.ime.core.KeyDefinition;
import com.wellelor.input_sogou.service.ImeService;

public class DelayedCommitMode extends KeyInputHandler {

    public CapsLockState capsState;

    public static DelayedCommitMode mInstance;
    public Handler delayHandler;
    /**
     * Milliseconds of idle time after which the composing character is finished.
     */
    public int commitDelay = 1000;

    /**
     * Message codes for delayHandler. They are final with constant initialisers, which lets them
     * serve as switch labels.
     */
    public final int capsReset = 0;
    public final int CM_CAPSAUTO = 1;
    public int pendingKey = -1;
    public int pendingCode = -1;
    public KeyDefinition pendingEvent = null;

    public DelayedCommitMode(ImeService service) {
        super(service);
        delayHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                    case capsReset:
                        endComposition(true);
                        clearPendingEvent();
                        break;
                    case CM_CAPSAUTO:
                        service.speak("切换小写");
                        break;
                }
                super.dispatchMessage(msg);
            }
        };
        capsState = CapsLockState.getInstance();
    }

    public final void clearPendingEvent() {
        if (pendingEvent != null) pendingEvent = null;
    }

    public static DelayedCommitMode create(ImeService service) {
        // Unlike the other modes, this always builds a new instance with its own Handler and
        // replaces mInstance.
        return mInstance = new DelayedCommitMode(service);
    }

    @Override
    public void handleKeyCode(int keyCode) {
        clearPendingEvent();
        switch (keyCode) {
            case 1003:
                // Finishes composing without touching caps, because caps is set explicitly just
                // below.
                endComposition(false);
                // Modes 0 and 1 become 2, and 2 becomes 0.
                if (CapsLockState.getInstance().capsMode != 2) {
                    CapsLockState.getInstance().capsMode = 2;
                } else
                    CapsLockState.getInstance().capsMode = 0;
                service.keyboardView.updateKeyState(CapsLockState.getInstance().capsMode, InputWaySwitcher.getInstance(service).currentWay);
                if (CapsLockState.getInstance().capsMode == 2)
                    service.speak("大写锁定");
                else
                    service.speak("小写");

                break;
            default:
                endComposition(true);
                super.handleKeyCode(keyCode);
                break;
        }
    }

    @Override
    public void dispatchKeyEvent(KeyDefinition key) {
        if (key == null) return;
        int keyType = key.getType();
        if (keyType == 1) {
            //add char
            if (pendingEvent == null) {
                // hasn't composition state

                key.resetCharIndex();
                // Example of the flow. A first press resets the key's index and shows its first
                // character. A second press of the same key within 1000 ms takes the last branch
                // below and replaces that with the next character. After 1000 ms idle, capsReset
                // finishes it.
                String inputStr = key.nextCharacter(capsState.isUpperCase()) + "";
                service.getCurrentInputConnection().setComposingText("" + inputStr, 1);
                service.speak(inputStr);
                delayHandler.sendEmptyMessageDelayed(capsReset, commitDelay);

            } else {
                // Cancels the pending timeout so the composition is not finished between two
                // presses.
                delayHandler.removeMessages(capsReset);

                if (key.getKeyCode() != pendingEvent.getKeyCode()) {
                    endComposition(true);//end composition, new composition start
                    key.resetCharIndex();
                    String inputStr = key.nextCharacter(capsState.isUpperCase()) + "";
                    service.getCurrentInputConnection().setComposingText("" + inputStr, 1);
                    service.speak(inputStr);
                    delayHandler.sendEmptyMessageDelayed(capsReset, commitDelay);
                } else {
                    String inputStr = key.nextCharacter(capsState.isUpperCase()) + "";
                    service.getCurrentInputConnection().setComposingText("" + inputStr, 1);
                    service.speak(inputStr);
                    delayHandler.sendEmptyMessageDelayed(capsReset, commitDelay);
                }
            }

            // One-shot uppercase covers a single character; the spoken notice follows 500 ms
            // later.
            if (capsState.capsMode == 1) {
                capsState.capsMode = 0;
                delayHandler.sendEmptyMessageDelayed(CM_CAPSAUTO, 500);
            }

            pendingEvent = key;
        } else {
            // Non-character keys end composition first. Only type 0 then commits its label; other
            // types do nothing further here.
            endComposition(true);
            if (keyType == 0) {
                service.commitWord((key.getLabel()));
            }
        }
    }

    public final void endComposition(boolean reset_caps) {
        delayHandler.removeMessages(capsReset);
        service.getCurrentInputConnection().finishComposingText();
        // Only the one-shot mode 1 is reset; caps lock (2) stays on.
        if (reset_caps) if (CapsLockState.getInstance().capsMode == 1)
            CapsLockState.getInstance().reset();
    }

    /**
     * The event type is ignored: any event finishes the composition and clears the pending key.
     */
    public void resetOnEvent(int eventtype) {
        endComposition(true);
        clearPendingEvent();
    }
}
