/*
 * Maps function key codes to actions on the editor panel, the composer helper, the input way
 * switcher and the current InputConnection. Keys sent through dispatchKeyEvent are queued in
 * pendingKeys, and their codes are passed to the base interface before the panel's candidates are
 * refreshed. In handleKeyCode, cases that break fall through to clearPending, which subclasses
 * override to reset their own state. Cases that return keep the queued keys.
 */
package app.ime.input;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.sohu.inputmethod.sdk.base.BaseCommons;

import app.ime.core.ImeSettings;
import app.ime.core.KeyDefinition;
import app.ime.core.KeyboardLayoutBuilder;
import feedback.FeedbackManager;
import ime.ImeOperations;

import java.util.LinkedList;

public abstract class KeyInputHandler {
    public static boolean suppressed;
    /**
     * Text being composed. The base class never writes to it; subclasses append to it and clear it
     * in their clearPending.
     */
    public StringBuffer composing = new StringBuffer();
    /**
     * Every key passed to dispatchKeyEvent, in order, until clearPending empties the list.
     */
    public LinkedList<KeyDefinition> pendingKeys = new LinkedList<>();
    public ImeService service;

    public KeyInputHandler(ImeService service) {
        this.service = service;
    }

    public void onKeyPreview(int code) {
    }

    public void handleEnterKey() {
        InputWaySwitcher inputWaysSwitcher = InputWaySwitcher.getInstance(service);
        // Input ways not listed here send nothing, but the enter hint is still spoken.
        switch (inputWaysSwitcher.currentWay) {
            case 1:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 11:
                service.editorPanel.dismiss();
                sendEnterAction();
                break;
            case 2:
            case 3:
            case 7:
                // True when the panel is open but holds no preedit text; Enter then closes it and
                // acts on the field. With preedit text, Enter is committed inside the panel, and
                // the method returns before the hint is spoken.
                boolean isInEdit = service.editorPanel.isShowing() && !service.editorPanel.getCandidateView().hasPreedit();
                if (isInEdit) {
                    service.editorPanel.dismiss();
                    sendEnterAction();
                } else if (service.editorPanel.isShowing()) {
                    service.editorPanel.commitEnter();
                    FeedbackManager.getInstance(service).play(4);
                    return;
                } else {
                    sendEnterAction();
                }
        }
        service.speak(KeyboardLayoutBuilder.getInstance(service).getEnterHint());
    }

    public void onBackspace() {
    }


    public void sendEnterAction() {
        int editInfo = SystemHelper.getImeActionId(service.editorInfo);
        // Action ids 2 through 7 go to the editor through performEditorAction. Any other id falls
        // back to a newline or the quick-send items.
        switch (editInfo) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                service.getCurrentInputConnection().performEditorAction(editInfo);
                FeedbackManager.getInstance(service).play(4);
                break;
            default:
                if (!ImeSettings.getInstance(service).pressEnterRunsShortcutSend) {
                    service.editActionRecorder.recordDeletion("\n");
                    // With wechatFlag set, a newline plus a space is committed and the DEL event
                    // then removes the space, leaving only the newline instead of a raw Enter key
                    // event.
                    if (service.wechatFlag) {
                        service.getCurrentInputConnection().commitText("\n ", 1);
                        service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
                    } else {
                        service.sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
                    }
                } else {
                    ImeOperations.sendQuickSendItems(service);
                }

                FeedbackManager.getInstance(service).play(2);
        }

    }

    public void handleDelete(int code) {
        // With the panel open, delete works on the panel: it removes preedit text if there is any,
        // otherwise it closes the panel.
        if (service.editorPanel.isShowing()) {
            if (service.editorPanel.getCandidateView().hasPreedit()) {
                service.editorPanel.backspace();
            } else {
                service.editorPanel.dismiss();
            }

        } else {
            InputConnection inputConnection = service.getCurrentInputConnection();
            CharSequence selection = inputConnection.getSelectedText(0);
            // getSelectedText can return null, which TextUtils.isEmpty treats as empty. When a
            // selection exists, it is recorded before the DEL event removes it.
            if (TextUtils.isEmpty(selection)) {
                service.handleCompositionCancel();
            } else {
                service.editActionRecorder.recordCommit(selection.toString());
                service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            }
        }
    }

    public void handleKeyCode(int code) {
        InputWaySwitcher inputWaysSwitcher = InputWaySwitcher.getInstance(service);
        switch (code) {
            case 1004:
                if (service.editorPanel.isShowing()) {
                    service.editorPanel.dismiss();
                }

                service.editorPanel.refreshCandidates();
                break;
            case 1000:
                boolean isPrimaryStateEdit = service.editorPanel.isShowing();
                if (isPrimaryStateEdit) {
                    service.editorPanel.dismiss();
                }

                service.getComposerHelper().toggleMenuPanel();
                break;
            case 1001:
                boolean isShiftStateEdit = service.editorPanel.isShowing();
                if (isShiftStateEdit) {
                    service.editorPanel.dismiss();
                }

                service.getComposerHelper().toggleNumberPanel();
                // Returns so that queued keys survive the number panel toggle.
                return;
            case 1002:
                inputWaysSwitcher.switchWay(InputWaySwitcher.lastEnglishWay);
                break;
            case 10022:
                inputWaysSwitcher.switchWay(InputWaySwitcher.lastPrimaryWay);
                break;
            case 62:
                if (service.editorPanel.isShowing()) {
                    service.editorPanel.commitSelection();
                } else {
                    service.commitWord(" ");
                    service.speak(service.getString(R.string.blank));
                }
                return;
            case 66:
                handleEnterKey();
                break;
            case 67:
                handleDelete(BaseCommons.KEYCODE_FUNCTION.FUNCTION_BACKSPACE.realValue);
                FeedbackManager.getInstance(service).play(5);
                return;
            case 11000:
                // Errors from panel navigation are printed and swallowed, so a key press never
                // throws.
                try {
                    service.editorPanel.selectPrevious();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 11001:
                try {
                    service.editorPanel.selectNext();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case 2104:
                if (service.editorPanel.isShowing()) {
                    service.editorPanel.dismiss();
                }
                break;
            case 1007: //clear function
                // Passes the character counts before and after the cursor. For example, with 10
                // characters and the cursor at 4, the call gets 4 and 6, which together cover the
                // whole text.
                int allTextEnd = ImeUtils.getCursorPosition(service);
                service.deleteSurrounding(allTextEnd, ImeUtils.getInputText(service).length() - allTextEnd);
                break;
            case 2000:
                return;
            default:
                break;
        }

        // Reached by every case that breaks, including unknown codes. A subclass override may also
        // reset its composing text here.
        clearPending();
    }

    /**
     * just like button click event
     *
     * @param key key pressed
     */
    public void dispatchKeyEvent(KeyDefinition key) {
        // A null key, or a service without a base interface, makes this call do nothing; the key
        // is not even queued.
        if (key != null && service.baseInterface != null) {
            pendingKeys.add(key);
            int code = key.getKeyCode();
            service.baseInterface.handleInput(code);
            service.editorPanel.refreshCandidates();
        }
    }

    public void clearPending() {
        pendingKeys.clear();
    }
}
