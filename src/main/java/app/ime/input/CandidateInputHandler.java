/*
 * Builds a composing string from key codes 49 to 54 and the separator, parses it through the
 * Lexicon into candidate keys, and feeds each candidate to the base handler's key dispatch.
 * Backspace and the clear code edit that string and then rebuild or drop the candidates. Other
 * keys either go to the base handler or are committed directly as words. Because the base
 * handleKeyCode ends in clearPending, which this class overrides, every base path reaching that
 * call also empties the composing string.
 */
package app.ime.input;

import android.text.TextUtils;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.SegmentUtils;

import app.ime.core.KeyDefinition;
import app.ime.core.Lexicon;
import feedback.FeedbackManager;
import ime.RotorUtils;

import java.util.List;

public class CandidateInputHandler extends KeyInputHandler {
    /**
     * One shared instance: getInstance builds it on the first call, and later calls return it even
     * when they pass a different service.
     */
    public static CandidateInputHandler instance;
    public Lexicon candidateConfig;

    public CandidateInputHandler(ImeService service) {
        super(service);
        candidateConfig = Lexicon.getInstance();
    }

    public static CandidateInputHandler getInstance(ImeService service) {
        if (instance == null) {
            instance = new CandidateInputHandler(service);
        }
        return instance;
    }

    /**
     * Removes the last composed character and rebuilds the candidates. Composing must be
     * non-empty, because deleteCharAt(-1) throws; the backspace case in handleKeyCode checks the
     * length before calling.
     */
    @Override
    public void onBackspace() {
        // handle candidate tokens
        service.editorPanel.dismiss();
        composing.deleteCharAt(composing.length() - 1);
        refreshCandidates();
    }

    @Override
    public void handleKeyCode(int code) {
        switch (code) {
            // Resets only the composing state and the panel, so the base handler's version of this
            // code, which deletes field text around the cursor, is never reached.
            case 1007:  //clear function
                service.speak(service.getString(R.string.clear)); //add tips
                composing.setLength(0);
                pendingKeys.clear();
                service.editorPanel.dismiss();
                break;
            case 67:
                if (composing != null && composing.length() > 0) {
                    onBackspace();
                    FeedbackManager.getInstance(service).play(5);
                } else {
                    super.handleKeyCode(code);
                }
                service.keyboardView.switchLayout(true, false);
                break;
            // Empties all composing state before the base toggles the number panel, because the
            // base returns for this code without calling clearPending.
            case 1001:
                composing.setLength(0);
                pendingKeys.clear();
                service.editorPanel.dismiss();
                clearPending();
                super.handleKeyCode(code);
                break;
            default:
                super.handleKeyCode(code);
                break;
        }
    }

    @Override
    public void dispatchKeyEvent(KeyDefinition key) {
        int code = key.getKeyCode();
        if (code >= 49 && code <= 54) {
            composing.append(key.getLabel()); // record composing keys
            refreshCandidates();
        } else if (code == 2000) {
            composing.append(';'); // separator
            refreshCandidates();
            service.speak(service.getString(R.string.sperate));
        } else if (code == 1007) {
            handleKeyCode(1007);
        } else if (code == 1000) {
            service.speak(service.getString(R.string.symbol_text));//add tips
            // The menu panel is toggled only when nothing is being edited, the rotor is not ready
            // and the active mode is 0. Otherwise the key is only announced. The early return also
            // skips the layout switch below.
            if (!service.editorPanel.isShowing()) { // when not editing
                if (!RotorUtils.isRotorReady(service)) {
                    int isPendingIdle = service.getComposerHelper().getActiveMode();
                    if (isPendingIdle == 0) { // no pending input
                        super.handleKeyCode(code);
                        return;
                    }
                }
            }
        } else {
            // Any other key is committed to the editor under its label and spoken, bypassing the
            // composing string.
            String word = key.getLabel();
            if (word != null && !TextUtils.isEmpty(word)) {
                service.commitWordWithRecord(word, 1);
                service.speak(word);
            }
        }
        service.keyboardView.switchLayout(true, false);
    }

    @Override
    public void clearPending() {
        composing.setLength(0);
        service.keyboardView.switchLayout(true, false);
        super.clearPending();
    }

    /**
     * analyze composing keys, and update candidates UI
     */
    public void refreshCandidates() {
        service.editorPanel.dismiss();
        dispatchCandidates(SegmentUtils.buildTokens(SegmentUtils.parseCandidates(composing, candidateConfig)));
    }

    public void dispatchCandidates(List<KeyDefinition> candidates) {
        if (candidates != null) {
            for (KeyDefinition candidate : candidates) {
                if (candidate != null) {
                    // Calls the base dispatch directly, because this class's override would treat
                    // the candidate as a typed key and either append it to composing or commit its
                    // label.
                    super.dispatchKeyEvent(candidate);
                }
            }
        }
    }
}
