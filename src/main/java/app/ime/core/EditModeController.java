/*
 * Drives an edit mode in which the user marks a text range by cursor positions, then copies it,
 * appends it to the clipboard, cuts it or deletes it, and moves the cursor through the text by
 * character groups or by sentences, speaking each result through the service. Selection state
 * lives in editing, selecting, startIndex and endIndex. toggleSelectionMark, reached from
 * handleDoubleTap, records startIndex on its first call and endIndex on its second. The clipboard
 * and delete actions then check that endIndex still matches the live cursor before they act on the
 * range between the two points. loadSettings supplies the movement settings and split symbols;
 * setEditing calls it, so every toggleEditMode refreshes them. findSentenceIndex caches the split
 * of the last seen text and fills the sentences list, which moveForward and moveBackward read.
 */
package app.ime.core;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.EditModelSymbolBean;
import com.wellelor.input_sogou.bean.SentenceBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class EditModeController {

    /**
     * Fallback split characters for single moves, used when the stored setting selects none.
     * loadSettings adds each character of this string as its own symbol, and that includes the
     * space.
     */
    public static final String SOFT_PAUSE_SYMBOLS = "。.，, ";
    /**
     * Fallback split characters for double moves, used in the same way when the double-move
     * setting selects none.
     */
    public static final String SENTENCE_END_SYMBOLS = "。.！!？?";

    public ImeService service;

    /**
     * isSelectionValid and the range actions refuse to work on the marked range while this is
     * false.
     */
    public boolean editing;
    /**
     * True between the first and second toggleSelectionMark call, that is, after a start point is
     * marked and before an end point is.
     */
    public boolean selecting;

    /**
     * Both counts are overwritten by loadSettings, where doubleMoveCount becomes singleMoveCount
     * times the stored multiplier. With that method's defaults this is 10 × 2 = 20.
     */
    public int singleMoveCount = 2;
    public int doubleMoveCount = 4;
    /**
     * The value "1" selects moving by a fixed number of characters; any other value moves by
     * sentences.
     */
    public String portraitMoveWay = "0";
    public ArrayList<String> singleSymbols = new ArrayList<>();
    public ArrayList<String> doubleSymbols = new ArrayList<>();

    /**
     * Sentence splits of lastText by singleSymbols and by doubleSymbols. sentences holds a copy of
     * whichever one the latest findSentenceIndex call asked for.
     */
    public ArrayList<SentenceBean> singleSentences;
    public ArrayList<SentenceBean> doubleSentences;
    public ArrayList<SentenceBean> sentences;

    /**
     * Range endpoints as cursor offsets, -1 while unset. startIndex may be greater than endIndex
     * when the end was marked before the start in the text, so every reader takes the min and max.
     */
    public int startIndex = -1;
    public int endIndex = -1;
    /**
     * These two fields form the cache key for the sentence split. loadSettings zeroes textLength
     * so that a changed symbol set takes effect on the next findSentenceIndex call for any
     * non-empty text.
     */
    public int textLength = 0;
    public String lastText = "";

    public EditModeController(ImeService service) {
        this.service = service;
    }

    //验证是否选择了内容，包括是否选择了开始点、结束点，以及开始点和结束点是否相同，如果光标发生移动，返回false
    public boolean isSelectionValid() {
        if (!editing) {
            service.speak("请进入编辑模式后执行");
            return false;
        }
        if (startIndex == -1) {
            service.speak(service.getString(R.string.please_select_start_index));
            return false;
        }
        if (endIndex == -1) {
            service.speak(service.getString(R.string.please_select_end_index));
            return false;
        }
        if (endIndex == startIndex) {
            service.speak("开始点和结束点相同，无法执行");
            return false;
        }

        // After marking, the cursor is expected to sit at endIndex. If it has moved, the stored
        // offsets no longer match what the user heard. A whole-field selection is exempt, because
        // the clipboard actions handle it on their own path.
        if (endIndex != ImeUtils.getCursorPosition(service) && !isAllSelected()) {
            service.speak("光标已改变，无法执行。请选择文字后不要移动光标");
            return false;
        }
        return true;
    }

    /**
     * Adds the selected text after the current clipboard text, so repeated calls build up one
     * clipboard entry. With the whole field selected it appends the full input without looking at
     * the marked range.
     */
    public void appendSelectionToClipboard() {
        String oldContent = "";
        ClipboardManager cm = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        // An empty clipboard or one without text leaves oldContent empty, and the call then
        // behaves like copy.
        if (cm != null && cm.hasText()) {
            oldContent = cm.getText().toString();
        }
        if (isAllSelected()) {
            SystemHelper.copyTextToClipboard(oldContent + ImeUtils.getInputText(service), service);
            service.speak(service.getString(R.string.copyed));
            cancelSelection();
            return;
        }
        if (!isSelectionValid()) {
            return;
        }
        ExtractedText et = ImeUtils.getExtractedText(service);
        if (editing && hasValidRange()) {
            // et.selectionStart is the live cursor, and a mismatch with endIndex means the offsets
            // are stale. In that case nothing is copied and the range stays marked, because the
            // method returns before cancelSelection.
            if (et == null || et.selectionStart != endIndex) {
                return;
            }
            if (TextUtils.isEmpty(et.text)) {
                service.speak(service.getString(R.string.please_select_text));
            } else {
                // For example, start 3 and end 8 copy characters 3 to 7; marking backwards, with
                // start 8 and end 3, yields the same text.
                SystemHelper.copyTextToClipboard(oldContent + et.text.toString().substring(Math.min(endIndex, startIndex), Math.max(endIndex, startIndex)), service);
                service.speak(service.getString(R.string.copyed));
            }
        }
        cancelSelection();
    }

    /**
     * Copies the marked range, replacing the clipboard. When announce is false, as when cut calls
     * it, nothing is spoken and the range stays marked, so the delete that follows can still use
     * startIndex and endIndex.
     */
    public void copy(boolean announce) {
        if (isAllSelected()) {
            SystemHelper.copyTextToClipboard(ImeUtils.getInputText(service), service);
            if (announce) {
                service.speak(service.getString(R.string.copyed));
            }
            if (announce) {
                cancelSelection();
            }
            return;
        }
        if (!isSelectionValid()) {
            return;
        }
        ExtractedText et = ImeUtils.getExtractedText(service);
        if (editing && hasValidRange()) {
            if (et == null || et.selectionStart != endIndex) {
                return;
            }
            if (TextUtils.isEmpty(et.text)) {
                service.speak(service.getString(R.string.please_select_text));
            } else {
                SystemHelper.copyTextToClipboard(et.text.toString().substring(Math.min(endIndex, startIndex), Math.max(endIndex, startIndex)), service);
                if (announce) {
                    service.speak(service.getString(R.string.copyed));
                }
            }
        }
        if (announce) {
            cancelSelection();
        }
    }

    /**
     * Copies and then deletes, both silently, and speaks one confirmation. The order matters:
     * delete resets the indices, so a copy made after it would find no range.
     */
    public void cut() {
        if (isAllSelected()) {
            copy(false);
            delete(false);
            service.speak(service.getString(R.string.cuted));
            return;
        }
        if (!isSelectionValid()) {
            return;
        }

        if (hasValidRange()) {
            copy(false);
            delete(false);
            service.speak(service.getString(R.string.cuted));
        } else {
            service.speak(service.getString(R.string.please_select_cut_content));
        }
    }

    /**
     * Removes the marked range by deleting around the cursor, which must sit at endIndex. Unlike
     * copy, it does not call isSelectionValid. So when edit mode is off or the range is unset it
     * speaks nothing and does nothing.
     */
    public void delete(boolean announce) {
        if (isAllSelected()) {
            // With the whole text selected, one delete key event removes the selection. The text
            // is recorded first, while it is still there, so an undo puts it back.
            service.editActionRecorder.recordCommit(ImeUtils.getInputText(service));
            service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
            if (announce) {
                service.speak(service.getString(R.string.deleted));
            }
            resetIndices();
            return;
        }

        ExtractedText et = ImeUtils.getExtractedText(service);
        if (et != null && editing && hasValidRange()) {
            if (TextUtils.isEmpty(et.text)) {
                return;
            }
            if (et.selectionStart != endIndex) {
                return;
            }
            boolean isDeleted;
            // When the end lies after the start, the cursor is at the range end and the characters
            // before it are deleted; for example, start 2 and end 7 delete 5 characters. Otherwise
            // the cursor is at the range start, and startIndex - endIndex characters after it are
            // deleted.
            if (endIndex > startIndex) {
                isDeleted = service.deleteSurrounding(endIndex - startIndex, 0);
            } else {
                isDeleted = service.deleteSurrounding(0, startIndex - endIndex);
            }
            if (isDeleted && announce) {
                service.speak(service.getString(R.string.deleted));
            }

            // The indices are cleared even when deleteSurrounding reports failure. The selecting
            // flag is left as it is.
            resetIndices();
        }
    }

    public void toggleEditMode() {
        editing = !editing;
        // setEditing also reloads the settings, so each toggle picks up changed preferences.
        setEditing(editing);
        if (!editing) {
            cancelSelection();
        }
        service.speak(service.getString(editing ? R.string.start_edit : R.string.finish_edit));
    }

    /**
     * In character mode this advances the cursor by the single or double count, clamped to the
     * text end, and speaks a chunk of that size. In sentence mode it jumps to the start of the
     * sentence after the one found by findSentenceIndex and speaks it. pairFlag picks the double
     * count or the double-symbol split.
     */
    public void moveForward(boolean pairFlag) {
        if (TextUtils.isEmpty(ImeUtils.getInputText(service))) {
            return;
        }
        int index = ImeUtils.getCursorPosition(service);
        boolean isCharMove = portraitMoveWay.equals("1");
        if (isCharMove) {
            String text = ImeUtils.getInputText(service);
            int count = pairFlag ? doubleMoveCount : singleMoveCount;
            int i = index + count;
            if (i >= text.length()) {
                i = text.length();
            }
            ExtractedText et = ImeUtils.getExtractedText(service);
            if (et == null) {
                return;
            }
            // The cursor moves in single right-arrow steps, and distance counts them. For example,
            // cursor 3, count 10 and text length 25 give i = 13 and 10 steps.
            int distance = i - et.selectionStart;
            for (int y = 0; y < distance; y++) {
                ImeUtils.moveCursorRight(service);
            }
            // i / count indexes the list from splitByLength by chunk number; with count 10 and i =
            // 13 it asks for entry 1. The size check skips speaking when that number is past the
            // end of the list.
            List<String> strings = SystemHelper.splitByLength(text, count);
            int index1 = i / count;
            if (index1 < strings.size()) {
                String content = strings.get(index1);
                service.speak(content);
            }
        } else {
            int currentIndex = findSentenceIndex(pairFlag);
            int nextIndex = currentIndex + 1;
            String content;
            // Past the last sentence, the "last" message is spoken. The cursor jumps to the text
            // end when it is not already there.
            if (nextIndex > sentences.size() - 1) {
                content = service.getString(R.string.last);
                if (index < textLength) {
                    index = textLength;
                }
            } else {
                SentenceBean bean = sentences.get(nextIndex);
                index = bean.getStartIndex();
                content = bean.getContent();
            }
            service.getCurrentInputConnection().setSelection(index, index);
            // A sentence that is only a line break is announced as an empty line instead of being
            // spoken raw.
            if (content.length() == 1 && content.charAt(0) == '\n') {
                service.speak(service.getString(R.string.empty_line));
            } else {
                service.speak(content);
            }
        }
    }

    /**
     * Mirrors moveForward. In character mode it steps left by the move count, clamped at 0, using
     * key events. In sentence mode it jumps to the start of a sentence before the cursor.
     */
    public void moveBackward(boolean pairFlag) {
        if (TextUtils.isEmpty(ImeUtils.getInputText(service))) {
            return;
        }
        int index = ImeUtils.getCursorPosition(service);

        boolean isCharMove = portraitMoveWay.equals("1");
        if (isCharMove) {
            int count = pairFlag ? doubleMoveCount : singleMoveCount;
            int i = index - count;
            if (i < 0) {
                i = 0;
            }
            int distance = index - i;
            for (int y = 0; y < distance; y++) {
                service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
            }
            String text = ImeUtils.getInputText(service);
            List<String> strings = SystemHelper.splitByLength(text, count);
            int index1 = i / count;
            String content = strings.get(index1);
            service.speak(content);
        } else {
            int currentIndex = findSentenceIndex(pairFlag);
            // At the text end, findSentenceIndex already returns the last sentence, so that
            // sentence is the target. Anywhere else the method steps back from the cursor's own
            // sentence. For example, with the cursor inside the second of three sentences, index 1
            // minus one gives the first sentence.
            if (index != textLength) {
                currentIndex--;
            }
            // The clamp repeats the first sentence instead of reading index -1.
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            SentenceBean sentenceBean = sentences.get(currentIndex);
            String content = sentenceBean.getContent();
            service.getCurrentInputConnection().setSelection(sentenceBean.getStartIndex(), sentenceBean.getStartIndex());
            if (content.length() == 1 && content.charAt(0) == '\n') {
                service.speak(service.getString(R.string.empty_line));
            } else {
                service.speak(content);
            }
        }
    }

    /*分割句子，获取光标在哪个句子前面*/
    public final int findSentenceIndex(boolean pairFlag) {
        String text = ImeUtils.getInputText(service);
        int newLength = text.length();
        // The text is split again only when it has changed. Both splits are made together, so
        // switching pairFlag needs no new split.
        if (newLength != textLength || !lastText.equals(text)) {
            textLength = newLength;
            lastText = text;
            singleSentences = SystemHelper.splitSentences(singleSymbols, text);
            doubleSentences = SystemHelper.splitSentences(doubleSymbols, text);
        }
        if (sentences == null) {
            sentences = new ArrayList<>();
        }
        // sentences is refilled on every call, so it always follows the pairFlag of the latest
        // call.
        if (singleSentences != null && doubleSentences != null) {
            sentences.clear();
            sentences.addAll(pairFlag ? doubleSentences : singleSentences);
        }
        int index = ImeUtils.getCursorPosition(service);
        // A cursor at the text end lies past every sentence's end, so the last sentence is
        // returned directly. An empty split makes this -1.
        if (index == textLength) {
            return sentences.size() - 1;
        }

        int size = sentences.size();
        for (int y = 0; y < size; y++) {
            SentenceBean bean = sentences.get(y);
            // The start offset is inclusive and the end offset exclusive, so a cursor on a
            // sentence's first character belongs to that sentence.
            if (index >= bean.getStartIndex() && index < bean.getEndIndex()) {
                return y;
            }
        }
        // When no sentence holds the cursor, the method falls back to the first sentence.
        return 0;
    }

    /**
     * Reads the movement mode, the counts and the split symbols from ImeSettings. The symbol
     * settings are JSON lists of EditModelSymbolBean, and only entries with isSelectItem set are
     * kept. An empty setting, a null parse result or a list with nothing selected falls back to
     * the built-in characters.
     */
    public void loadSettings() {
        portraitMoveWay = (String) ImeSettings.getInstance(service).getPreference(service.getString(R.string.pref_edit_model_portait_move_way), "0");
        singleMoveCount = (int) ImeSettings.getInstance(service).getPreference(service.getString(R.string.pref_edit_model_single_move_char_count), 10);
        int time = (int) ImeSettings.getInstance(service).getPreference(service.getString(R.string.pref_edit_model_double_move_char_count), 2);
        doubleMoveCount = singleMoveCount * time;

        doubleSymbols.clear();
        singleSymbols.clear();
        textLength = 0;

        String singleMoveSymbol = (String) ImeSettings.getInstance(service).getPreference(service.getString(R.string.pref_edit_model_single_move_symbol), "");
        if (!TextUtils.isEmpty(singleMoveSymbol)) {
            // The stored single-move JSON carries line breaks as a backslash followed by n, and
            // these become real newlines so a line break can split sentences. The double-move list
            // gets no such conversion.
            singleMoveSymbol = singleMoveSymbol.replace("\\n", "\n");
            ArrayList<EditModelSymbolBean> symbolBeans = JsonUtils.fromJsonString(singleMoveSymbol, new TypeToken<ArrayList<EditModelSymbolBean>>() {
            });
            if (symbolBeans != null) {
                for (EditModelSymbolBean bean : symbolBeans) {
                    if (bean.isSelectItem) {
                        singleSymbols.add(bean.value);
                    }
                }
            }
        }
        if (singleSymbols.size() == 0) {
            for (char c : SOFT_PAUSE_SYMBOLS.toCharArray()) {
                singleSymbols.add(c + "");
            }
        }

        String doubleMoveSymbol = (String) ImeSettings.getInstance(service).getPreference(service.getString(R.string.pref_edit_model_double_move_symbol), "");
        if (!TextUtils.isEmpty(doubleMoveSymbol)) {
            ArrayList<EditModelSymbolBean> symbolBeans = JsonUtils.fromJsonString(doubleMoveSymbol, new TypeToken<ArrayList<EditModelSymbolBean>>() {
            });
            if (symbolBeans != null) {
                for (EditModelSymbolBean bean : symbolBeans) {
                    if (bean.isSelectItem) {
                        doubleSymbols.add(bean.value);
                    }
                }
            }
        }
        if (doubleSymbols.size() == 0) {
            for (char c : SENTENCE_END_SYMBOLS.toCharArray()) {
                doubleSymbols.add(c + "");
            }
        }
    }

    /**
     * Checks only that both endpoints are set and differ; it does not compare them with the
     * cursor.
     */
    public boolean hasValidRange() {
        return endIndex >= 0 && startIndex >= 0 && endIndex != startIndex;
    }

    /**
     * Clears only the offsets; cancelSelection also ends the selecting state.
     */
    public void resetIndices() {
        endIndex = -1;
        startIndex = -1;
    }

    public void cancelSelection() {
        selecting = false;
        endIndex = startIndex = -1;
    }


    /**
     * The whole field counts as selected when the connection's selected text equals the full input
     * text, as after a select-all.
     */
    public boolean isAllSelected() {
        InputConnection ic = service.getCurrentInputConnection();
        CharSequence selectedText = ic.getSelectedText(InputConnection.GET_TEXT_WITH_STYLES);
        return selectedText != null && selectedText.toString().equals(ImeUtils.getInputText(service));
    }

    public boolean isCursorMoved() {
        return ImeUtils.getCursorPosition(service) != endIndex;
    }

    public boolean isEditing() {
        return editing;
    }

    public boolean isSelecting() {
        return selecting;
    }

    /**
     * Every change of edit mode reloads the settings, and that also invalidates the sentence
     * cache.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        loadSettings();
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setSelecting(boolean selecting) {
        this.selecting = selecting;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    /**
     * A double tap in edit mode: the first two mark the start and the end of a range, the next
     * copies the marked range.
     */
    public void handleDoubleTap() {
        if (!selecting && hasValidRange()) {
            copy(true);
        } else {
            toggleSelectionMark();
        }
    }

    /**
     * The first call stores the cursor as startIndex and announces the start. The second stores
     * endIndex and speaks the end message followed by the text between the two points, whichever
     * order they lie in.
     */
    public void toggleSelectionMark() {
        String text = "";
        ExtractedText et = ImeUtils.getExtractedText(service);
        if (et == null) {
            return;
        }
        int index = et.selectionStart;
        if (selecting) {
            endIndex = index;
            text = ImeUtils.getInputText(service).substring(Math.min(endIndex, startIndex), Math.max(endIndex, startIndex));
        } else {
            startIndex = index;
        }
        selecting = !selecting;
        service.speak(selecting ? service.getString(R.string.start_select) : service.getString(R.string.end_select) + text);
    }
}
