/*
 * Handles two special key codes and lower-case letters typed under caps lock, and hands every
 * other key to the parent handler. handleKeyCode clears pending keys and candidates, or flips the
 * shared CapsLockState and pushes the new state, with InputWaySwitcher's current way, to the
 * keyboard view. dispatchKeyEvent takes letter codes 97 to 122 while caps is locked and commits
 * the key label. It commits the label alone when the editor panel is collapsed, or joined to the
 * selected candidate when it is expanded.
 */
package app.ime.input;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.CandidateWordBean;
import com.wellelor.input_sogou.service.ImeService;
import app.ime.core.KeyDefinition;
import app.ime.input2.ImeEngineManager;

public class CapsLetterHandler extends KeyInputHandler {

    public static CapsLetterHandler instance;

    public CapsLetterHandler(ImeService service) {
        super(service);
    }

    /**
     * Lazily created singleton; once the instance exists, the service passed on later calls is
     * ignored.
     */
    public static CapsLetterHandler getInstance(ImeService service) {
        if (instance == null) {
            instance = new CapsLetterHandler(service);
        }
        return instance;
    }

    @Override
    public void handleKeyCode(int code) {
        // clear key
        if (code == 1007) {
            service.speak(service.getString(R.string.clear));
            pendingKeys.clear();
            if (service.editorPanel != null) {
                service.editorPanel.onCandidatesChanged(null, null);
            }
        // caps lock toggle
        } else if (code == 1003) {
            // Locked goes to shift, and both off and shift go to locked, so this key never sets
            // the state back to off.
            if (CapsLockState.getInstance().capsMode == CapsLockState.STATE_LOCKED) {
                CapsLockState.getInstance().capsMode = CapsLockState.STATE_SHIFT;
            } else {
                CapsLockState.getInstance().capsMode = CapsLockState.STATE_LOCKED;
            }
            service.keyboardView.updateKeyState(
                    CapsLockState.getInstance().capsMode,
                    InputWaySwitcher.getInstance(service).currentWay);

            // The spoken label follows the new state: the second string when locked, the first one
            // otherwise.
            String label = "中文";
            if (CapsLockState.getInstance().capsMode == CapsLockState.STATE_LOCKED) {
                label = "大写锁定";
            }
            service.speak(label);
        } else {
            super.handleKeyCode(code);
        }
    }

    @Override
    public void dispatchKeyEvent(KeyDefinition key) {
        if (key == null) {
            return;
        }

        boolean isLocked = CapsLockState.getInstance().capsMode == CapsLockState.STATE_LOCKED;
        boolean isLetter = key.getKeyCode() >= 97;

        // lower-case letter key while caps lock is on
        if (isLocked & isLetter && key.getKeyCode() <= 122) {
            pendingKeys.add(key);
            String phrase = key.getLabel();

            // With an expanded panel that has candidates, the label is appended to the selected
            // candidate, and the engine's word map entry for the label gives the second text of
            // the committed pair.
            if (service.editorPanel.isExpanded()) {
                int selectedIndex = service.editorPanel.getCandidateIndex();
                if (service.editorPanel.getCandidateView().hasContent()) {
                    CandidateWordBean word = service.editorPanel.getCandidateView().getCandidate(selectedIndex);
                    String suggestion = ImeEngineManager.getInstance().engine.wordMap.get(phrase);
                    service.editorPanel.getCandidateView().commitPair(
                            word.text + phrase,
                            word.text + suggestion);
                    service.editorPanel.resetInput();
                }
                service.editorPanel.resetInput();
            } else {
                service.commitWord(phrase);
            }
            return;
        }

        super.dispatchKeyEvent(key);
    }
}
