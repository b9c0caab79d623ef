/*
 * Keeps a stack of edit actions, commits and deletions recorded with the cursor position, and
 * undoes the newest one through the current InputConnection. undo moves the cursor to the stored
 * position and speaks what it acts on. It then replays the action by type and pops it. Empty texts
 * are never recorded.
 */
package app.ime.core;

import android.text.TextUtils;
import android.view.inputmethod.InputConnection;

import com.wellelor.input_sogou.bean.EditActionBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;

import java.util.ArrayList;

import app.ime.input2.ImeEngineManager;
import edit.TextEditHelper;

/**
 * 撤回管理器
 */

public class UndoManager {

    // 提交动作
    public static final int TYPE_COMMIT = 0;
    // 删除动作
    public static final int TYPE_DELETE = 1;

    /**
     * The newest action is at the end; undo and removeLast both work from the end.
     */
    public ArrayList<EditActionBean> actions = new ArrayList<>();

    /**
     * Taken once when the manager is created, so ImeService.getInstance must return the service by
     * then.
     */
    public ImeService imeService = ImeService.getInstance();

    /**
     * 往撤销动作列表中加入一次撤销动作
     *
     * @param action 撤销动作对象
     */
    public void push(EditActionBean action) {
        if (TextUtils.isEmpty(action.word)) {
            return;
        }
        actions.add(action);
    }


    //记录撤消动作
    public void recordDeletion(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        EditActionBean bean = new EditActionBean();
        bean.type = TYPE_DELETE;
        bean.word = text;
        // Deletions also keep the whole input text; commits do not.
        bean.source = ImeUtils.getInputText(imeService);
        bean.position = ImeUtils.getCursorPosition(imeService);
        actions.add(bean);
    }

    public void recordCommit(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        EditActionBean bean = new EditActionBean();
        bean.word = text;
        bean.type = TYPE_COMMIT;
        bean.position = ImeUtils.getCursorPosition(imeService);
        actions.add(bean);
    }


    public void clear() {
        actions.clear();
    }

    public void removeLast() {
        if (actions.size() > 0) {
            actions.remove(actions.size() - 1);
        }
    }

    /**
     * 撤销最近一次动作
     */
    public void undo() {
        if (actions.size() == 0) {
            imeService.speak("已经没什么可撤销了");
            return;
        }
        EditActionBean action = actions.get(actions.size() - 1);
        InputConnection ic = imeService.getCurrentInputConnection();

        // The cursor is collapsed to the recorded position first, so both branches work from
        // there.
        int sp = action.position;
        ic.setSelection(sp, sp);
        String w = action.word;
        if (TextUtils.isEmpty(w)) {
            removeLast();
            return;
        }

        // Looks up a spoken form in the engine's word map. A missing or empty entry falls back to
        // the word itself, and a lone space is spoken as 空格.
        String word = (String) ImeEngineManager.getInstance().getEngine().getWordMap().get(action.word);

        if (w.equals(" ")) {
            w = "空格";
        }
        if (TextUtils.isEmpty(word)) {
            word = w;
        }

        if (action.type == TYPE_COMMIT) {
            imeService.speak("恢复" + word);
            imeService.getCurrentInputConnection().commitText(action.word, 1);
        } else {
            // When the word is as long as the whole input, everything is cleared. Otherwise
            // deleteSurroundingText(0, n) removes n characters after the cursor; for example, a
            // 2-character word at position 3 removes characters 3 and 4.
            if (action.word.length() == ImeUtils.getInputText(imeService).length()) {
                TextEditHelper.deleteAllText(imeService);
            } else {
                InputConnection batchIc = imeService.getCurrentInputConnection();
                batchIc.beginBatchEdit();
                imeService.getCurrentInputConnection().deleteSurroundingText(0, action.word.length());
                batchIc.endBatchEdit();
            }
            imeService.speak("删除" + word);
        }
        // Pops only after the action ran; the empty-word path above also pops, so such an entry
        // cannot block later undos.
        removeLast();
    }

}
