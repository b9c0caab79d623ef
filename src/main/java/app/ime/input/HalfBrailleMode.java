/*
 * Builds braille input from half-cells. Number keys 49–55 are entered alternately as left and
 * right halves and buffered in keyEncodes. After each change the whole buffer is joined, parsed
 * with the Lexicon through SegmentUtils, and the resulting keys are replayed through the base
 * dispatcher. leftFirst tracks which half comes next and, through setLeftFirst, selects the
 * keyboard layout. Separator, blank, backspace and clear keys edit the buffer; other keys commit
 * their labels as symbols.
 */
package app.ime.input;

import android.text.TextUtils;

import app.ime.core.KeyDefinition;
import app.ime.core.Lexicon;
import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.HalfBraileBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.SegmentUtils;
import feedback.FeedbackManager;
import ime.RotorUtils;

import java.util.ArrayList;
import java.util.List;

public class HalfBrailleMode extends KeyInputHandler implements LeftFirstListener {

    /**
     * 盲文编码
     */
    public final Lexicon brailleEncoder;
    public static HalfBrailleMode instance;
    public ArrayList<HalfBraileBean> keyEncodes = new ArrayList<>();
    /**
     * Static, so the expected half is shared by all instances; true means a left half comes next.
     */
    public static Boolean leftFirst = true;

    public HalfBrailleMode(ImeService service) {
        super(service);
        brailleEncoder = Lexicon.getInstance();
    }

    public static HalfBrailleMode getInstance(ImeService service) {
        if (instance == null) {
            instance = new HalfBrailleMode(service);
        }
        return instance;
    }

    @Override
    public void setLeftFirst(Boolean leftFirst) {
        // Writes the static flag and switches the keyboard layout to match; every side change goes
        // through here.
        this.leftFirst = leftFirst;
        service.keyboardView.switchLayout(false, leftFirst);
    }

    @Override
    public void onKeyPreview(int keyCode) {
        super.onKeyPreview(keyCode);
    }

    @Override
    public void onBackspace() {
        // Precondition: keyEncodes is non-empty, which handleKeyCode checks before calling.
        int size = keyEncodes.size();
        HalfBraileBean mBean = keyEncodes.get(size - 1);
        boolean mLeft = mBean.isLeft;
        keyEncodes.remove(size - 1);
        if (keyEncodes.isEmpty()) {
            service.editorPanel.resetInput();
            setLeftFirst(true);
        } else {
            flushBuffer();
            // Re-renders the shortened buffer and returns to the removed half, so that half is
            // entered again.
            setLeftFirst(mLeft);
        }
    }

    /**
     * 处理基本按键事件
     *
     * @param keyCode 键值
     */
    @Override
    public void handleKeyCode(int keyCode) {
        switch (keyCode) {
            case 67:
                // With half-cells buffered, backspace removes one and is consumed here. With an
                // empty buffer it resets to left and falls through to the base handler.
                if(keyEncodes.size()>0){
                    FeedbackManager.getInstance(service).play(5);
                    onBackspace();
                    return;
                }else{
                    setLeftFirst(true);
                }
                break;
            case 1001:
                service.editorPanel.resetInput();
                clearPending();
                break;
        }
        super.handleKeyCode(keyCode);
    }

    @Override
    public void dispatchKeyEvent(KeyDefinition key) {
        int code = key.getKeyCode();
        if (code >= 49 && code <= 55) {

            // Example: with leftFirst true, key 49 is stored as a left half and rendered, and
            // right becomes expected. Key 51 then fills the right half and flips back to left.
            appendKey(key, leftFirst);
            flushBuffer();
            setLeftFirst(!leftFirst);

        } else if (code == 2002) {

            // When a right half is expected, a synthesized separator (code 2000, label ";") is
            // stored marked left, without re-rendering. Otherwise the key itself is stored as a
            // right half and rendered. Either way the expected half flips.
            if (!leftFirst) {
                KeyDefinition key1 = new KeyDefinition();
                key1.setKeyCode(2000);
                key1.setHint("分隔");
                key1.setLabel(";");

                appendKey(key1, true);
            } else {
                appendKey(key, false);
                flushBuffer();
            }
            setLeftFirst(!leftFirst);

        } else if (code == 2000) {
            // A separator directly after another separator is ignored.
            if (keyEncodes.size() > 0 && keyEncodes.get(keyEncodes.size() - 1).keyCode == code)
                return;

            // The separator is marked with the opposite of the expected half, and the next entry
            // starts a new cell on the left.
            appendKey(key, !leftFirst);
            setLeftFirst(true);

        } else if (code == 1000) {
            service.speak(service.getString(R.string.symbol_text));
            // With the panel collapsed, no rotor, and active mode 0, the symbol key goes to the
            // base handler; otherwise its label is committed.
            if (!service.editorPanel.isExpanded() && !RotorUtils.isRotorReady(service) && service.getComposerHelper().getActiveMode() == 0) {
                super.handleKeyCode(code);
                return;
            }
            String label = key.getLabel();
            if (label != null && !TextUtils.isEmpty(label)) {
                service.commitWordWithRecord(label, 1);//commit符号
                service.speak(label);
            }
        } else {
            String label = key.getLabel();
            if (label != null && !TextUtils.isEmpty(label)) {
                service.commitWordWithRecord(label, 1);//commit符号
                service.speak(label);
            }
        }
    }

    @Override
    public void clearPending() {
        // Empties the buffer and goes back to expecting a left half.
        keyEncodes.clear();
        setLeftFirst(true);
    }

    public final void appendKey(KeyDefinition key, boolean left) {
        HalfBraileBean mBean = new HalfBraileBean();
        mBean.des = key.getHint();
        mBean.text = key.getLabel();
        mBean.keyCode = key.getKeyCode();
        mBean.isLeft = left;
        this.keyEncodes.add(mBean);
    }

    public int getBufferedCount() {
        return keyEncodes.size();
    }

    public void flushBuffer() {
        StringBuffer sb = new StringBuffer();
        for (HalfBraileBean mBean : keyEncodes) {
            // The two marker labels are rewritten on the beans themselves, so the change persists
            // in keyEncodes for later flushes.
            if (mBean.text.equals("分隔")) {
                mBean.text = ";";
            } else if (mBean.text.equals("空半方")) {
                mBean.text = "";
            }
            sb.append(mBean.text);
        }
        // The panel is cleared first because the whole buffer is rendered again, not just the
        // newest half.
        service.editorPanel.resetInput();

        commitKeys(SegmentUtils.buildTokens(SegmentUtils.parseCandidates(sb, brailleEncoder)));
    }

    public void commitKeys(List<KeyDefinition> candidateKeys) {
        if (candidateKeys != null) {
            for (KeyDefinition candidate : candidateKeys) {
                if (candidate != null) {
                    // Sent straight to the base dispatcher, bypassing this class's half-cell
                    // handling. A null list and null entries are skipped.
                    super.dispatchKeyEvent(candidate);
                }
            }
        }
    }

}
