/*
 * Clears the focused editor through the input method's current connection, doing it as one batch
 * edit.
 */
package edit;

import android.view.inputmethod.InputConnection;

import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;

/**
 * 编辑框文字操作。
 */
public class TextEditHelper {

    /**
     * 删除编辑框里的全部文字（选中全部后以空串替换），不播报。
     */
    public static void deleteAllText(ImeService service) {
        InputConnection ic = service.getCurrentInputConnection();
        // With no connection, no editor is bound, and nothing is done.
        if (ic == null) return;
        // The batch groups the selection and the replacement, so the editor applies them together.
        ic.beginBatchEdit();
        ic.setSelection(0, ImeUtils.getInputText(service).length());
        ic.commitText("", 1);
        ic.endBatchEdit();
    }
}
