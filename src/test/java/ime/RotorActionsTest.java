/*
 * Runs rotor actions by number on a FieldIme host through RotorUtils.executeRotor. It checks their
 * effect on the field text and cursor, the clipboard, the edit-mode marks, started activities,
 * broadcasts and what was spoken. Each test builds its own host with FieldIme.start, which resets
 * static state, and tearDown releases the speech engine for any test that built one. Small helpers
 * set the field, read the clipboard and the next started activity, and reach the edit-mode
 * controller behind the gesture controller. The last test stores action numbers in the eight
 * toolbar slot preferences and taps each slot.
 */
package ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.MainSettingActivity;
import com.wellelor.input_sogou.activity.SpeechSettingActivity;
import com.wellelor.input_sogou.bean.CandidateToolBarBean;
import com.wellelor.input_sogou.clip.ClipActivity;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ime.core.EditModeController;
import app.ime.core.ImeSettings;

/**
 * The actions of RotorUtils.executeAction, by group, as the rotor, the toolbar and the hardware
 * keys run them; and the toolbar's eight slots.
 */
@RunWith(RobolectricTestRunner.class)
public class RotorActionsTest {

    /**
     * Stays null in a test that never builds a host, which lets tearDown skip stop() for it.
     */
    FieldIme ime;

    @After
    public void tearDown() {
        if (ime != null) {
            FieldIme.stop();
        }
    }

    /**
     * setSelection comes after setText, because the cursor must lie inside the new text.
     */
    void field(String text, int cursor) {
        ime.field.setText(text);
        ime.field.setSelection(cursor);
    }

    void run(int action) {
        RotorUtils.executeRotor(ime, action);
    }

    String clipboard() {
        ClipboardManager cm = (ClipboardManager) ime.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getText().toString();
    }

    /**
     * Pops the next started activity in start order, so each call returns the one just launched.
     */
    Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    EditModeController editMode() {
        return ime.inputStateManager.getGestureController().textEditor;
    }

    /**
     * With "ab\n", action 7 puts the cursor at 0. Action 13 stops at 2, before the trailing
     * newline, not at length 3.
     */
    @Test
    public void cursorActionsGoToTheStartAndToTheEndBeforeAFinalNewline() {
        ime = FieldIme.start("ab\n");
        run(7);
        assertEquals(0, ime.cursor());
        assertEquals(ime.getString(R.string.start), ime.lastSpoken());
        run(13);
        assertEquals(2, ime.cursor());
        assertEquals(ime.getString(R.string.last), ime.lastSpoken());
    }

    /**
     * With the cursor at 5 in "hello world", action 14 removes what is before the cursor and
     * leaves " world". Action 15 removes what is after it and leaves "hello". Action 4 clears
     * everything. On an empty field, action 14 only says there is no content.
     */
    @Test
    public void deleteActionsRemoveBeforeAfterOrAroundTheCursor() {
        ime = FieldIme.start("");
        run(14);
        assertEquals(ime.getString(R.string.editor_no_content), ime.lastSpoken());

        field("hello world", 5);
        run(14);
        assertEquals(" world", ime.text());
        field("hello world", 5);
        run(15);
        assertEquals("hello", ime.text());
        field("hello world", 5);
        run(4);
        assertEquals("", ime.text());
        assertEquals(ime.getString(R.string.deleted), ime.lastSpoken());
    }

    @Test
    public void selectAllCopyAndPasteGoThroughTheClipboard() {
        ime = FieldIme.start("hello");
        // Action 3 copies all the text and leaves the cursor at the end (5). Action 23 then marks
        // 0 to 5 as the selection.
        run(3);
        assertEquals("hello", clipboard());
        assertEquals(5, ime.cursor());
        assertEquals(ime.getString(R.string.copyed), ime.lastSpoken());

        run(23);
        assertEquals(0, editMode().startIndex);
        assertEquals(5, editMode().endIndex);

        // Clearing the field leaves the clipboard alone, so action 5 pastes "hello" back.
        field("", 0);
        run(5);
        assertEquals("hello", ime.text());
        assertEquals(ime.getString(R.string.pasted), ime.lastSpoken());
    }

    /**
     * The commit adds "!" to reach 12 chars, and deleteSurrounding(6, 0) removes "world!", so both
     * changes are recorded. Action 28 undoes the newest first: it restores the deletion, then
     * removes the committed "!", and a third undo finds nothing left.
     */
    @Test
    public void undoRestoresADeletedWordThenRemovesACommittedOne() {
        ime = FieldIme.start("hello world");
        ime.commitWordWithRecord("!", 1);
        ime.deleteSurrounding(6, 0);
        assertEquals("hello ", ime.text());

        run(28);
        assertEquals("hello world!", ime.text());
        run(28);
        assertEquals("hello world", ime.text());
        run(28);
        assertEquals("已经没什么可撤销了", ime.lastSpoken());
    }

    /** The newest inbox message. */
    public static class SmsInbox extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // addRow needs exactly one value per projection column, so the caller is expected to
            // ask for five columns.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The body holds an expired four-digit code and a newer six-digit one. Only the
            // six-digit run is expected to be typed.
            cursor.addRow(new Object[]{1, "10086", "您的验证码 4821 已失效，新验证码 735102，5分钟内有效", 0L, 1});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void theSmsCodeIsTypedOneCharacterAtATime() {
        ime = FieldIme.start("");
        // The permission and the "sms" provider must both be in place before action 0 reads the
        // inbox.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        Robolectric.setupContentProvider(SmsInbox.class, "sms");

        run(0);
        // Typing is paced. After 100 ms only the first digit is in, and 3000 ms more lets all six
        // arrive.
        FieldIme.idleFor(100);
        assertEquals("7", ime.text());
        FieldIme.idleFor(3000);
        assertEquals("735102", ime.text());
        assertEquals(ime.getString(R.string.sms_paste_sucessful, "2"), ime.lastSpoken());
    }

    /**
     * Needs no host. The longest digit run wins, so "1234567" beats "123456". A lone four-digit
     * run counts, and an eight-digit run gives null.
     */
    @Test
    public void theLongestExactRunOfDigitsIsTheCode() {
        assertEquals("1234567", ImeOperations.extractVerificationCode("码1234567，或123456"));
        assertEquals("123456", ImeOperations.extractVerificationCode("1234 或 123456"));
        assertEquals("1234", ImeOperations.extractVerificationCode("尾号 1234"));
        assertNull(ImeOperations.extractVerificationCode("12345678"));
    }

    /**
     * Actions 6, 8 and 31 each start one screen. The clipboard screen gets type 1, and speech
     * settings get the engine key as clickKey. The closed message is looked for anywhere in
     * spoken, not only as the last entry.
     */
    @Test
    public void screenActionsOpenSettingsClipboardManagerAndSpeechSettings() {
        ime = FieldIme.start("");
        run(6);
        assertEquals(MainSettingActivity.class.getName(), nextActivity().getComponent().getClassName());
        run(8);
        Intent clips = nextActivity();
        assertEquals(ClipActivity.class.getName(), clips.getComponent().getClassName());
        assertEquals(1, clips.getIntExtra("type", 0));
        run(31);
        Intent speech = nextActivity();
        assertEquals(SpeechSettingActivity.class.getName(), speech.getComponent().getClassName());
        assertEquals("voice_recognizer_engine", speech.getStringExtra("clickKey"));
        assertTrue(ime.spoken.contains(ime.getString(R.string.ime_closed)));
    }

    @Test
    public void editModeActionsToggleTheModeAndSetAndResetTheMarks() {
        ime = FieldIme.start("hello world");
        // Action 10 enters edit mode. Afterwards, refreshing the default rotor item at index 10
        // renames it to the exit label.
        run(10);
        assertTrue(editMode().isEditing());
        assertEquals(ime.getString(R.string.start_edit), ime.lastSpoken());
        assertEquals(ime.getString(R.string.exit_edit_model),
                RotorUtils.refreshItemName(ime, RotorUtils.loadDefaultRotorList(ime).get(10)).itemName);

        // Two runs of action 11 with the cursor at 0 and then at 5 set both marks. Action 12 then
        // resets startIndex to -1.
        field("hello world", 0);
        run(11);
        field("hello world", 5);
        run(11);
        assertTrue(editMode().hasValidRange());
        run(12);
        assertEquals(-1, editMode().startIndex);
        assertEquals(ime.getString(R.string.cancel_selected), ime.lastSpoken());

        run(30);
        assertEquals(ime.getString(R.string.finish_edit), ime.lastSpoken());
    }

    @Test
    public void switchingActionsSayWhatTheyDid() {
        ime = FieldIme.start("");
        // Action 16 also writes the double pinyin preference as true.
        run(16);
        assertEquals(ime.getString(R.string.already_switch_to_double_pin), ime.lastSpoken());
        assertEquals(true, ImeSettings.getInstance(ime).getPreference(ime.getString(R.string.pref_double_pinyin_enable), false));

        run(17);
        assertEquals(ime.getString(R.string.full_screen), ime.lastSpoken());
        // Full screen leaves no pending action behind.
        assertEquals(0, ime.pendingAction);
        FieldIme.idleFor(500);
        // Full screen is the hover window, which stays off without the companion screen reader.
        assertNull(ime.inputStateManager.hoverView);

        run(20);
        assertEquals(ime.getString(R.string.ime_closed), ime.lastSpoken());
    }

    @Test
    public void quickSendAsksTheScreenReaderToPressASendButton() {
        ime = FieldIme.start("");
        // On an empty field, action 26 only asks for content. With text, it sends one broadcast
        // whose first search key is the send label.
        run(26);
        assertEquals("请输入内容", ime.lastSpoken());

        field("hi", 2);
        run(26);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.wellelor.action.QUICK_SEND", sent.getAction());
        assertEquals("发送", sent.getStringArrayExtra("search_key")[0]);
    }

    @Test
    public void actionsNamedByClassAreFoundInTheirPackage() {
        ime = FieldIme.start("");
        // The action is found from its class name alone.
        RotorUtils.executeByName(ime, "CloseImeAction");
        assertEquals(ime.getString(R.string.ime_closed), ime.lastSpoken());
    }

    /**
     * Preference keys of toolbar slots one to eight in slot order. Index i pairs with actions[i]
     * in the last test.
     */
    static final int[] SLOT_KEYS = {R.string.pref_toolbar_one, R.string.pref_toolbar_two, R.string.pref_toolbar_three,
            R.string.pref_toolbar_four, R.string.pref_toolbar_five, R.string.pref_toolbar_six,
            R.string.pref_toolbar_sever, R.string.pref_toolbar_eight};

    /**
     * Sends a down and then an up 50 ms later at the slot's touchRect centre, straight to the
     * editor panel, as a short tap.
     */
    void tapSlot(int slot) {
        CandidateToolBarBean bean = ime.editorPanel.toolBarBeans.get(slot);
        long now = SystemClock.uptimeMillis();
        int x = bean.touchRect.centerX();
        int y = bean.touchRect.centerY();
        ime.editorPanel.onTouch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0), false);
        ime.editorPanel.onTouch(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0), false);
    }

    @Test
    public void eachToolbarSlotRunsItsAction() {
        ime = FieldIme.start("ab。cd");
        // The action number for each slot 0 to 7. loadConfig must run after the preferences are
        // written, or the panel keeps its old slots.
        int[] actions = {7, 13, 23, 10, 6, 8, 3, 20};
        for (int i = 0; i < 8; i++) {
            SharedPrefsUtils.putPreferenceValueTo(ImeSettings.getInstance(ime).getPreferences(),
                    ime.getString(SLOT_KEYS[i]), actions[i]);
        }
        ime.editorPanel.loadConfig();

        tapSlot(0);
        assertEquals(0, ime.cursor());
        // "ab。cd" is 5 chars long, so the end action leaves the cursor at 5, and select-all in the
        // next slot ends its range at 5.
        tapSlot(1);
        assertEquals(5, ime.cursor());
        tapSlot(2);
        assertEquals(5, editMode().endIndex);
        tapSlot(3);
        assertTrue(editMode().isEditing());
        tapSlot(4);
        assertEquals(MainSettingActivity.class.getName(), nextActivity().getComponent().getClassName());
        tapSlot(5);
        assertEquals(ClipActivity.class.getName(), nextActivity().getComponent().getClassName());
        // Slot 6 holds action 3, copy, so the clipboard gets the whole text.
        tapSlot(6);
        assertEquals("ab。cd", clipboard());
        tapSlot(7);
        assertEquals(ime.getString(R.string.ime_closed), ime.lastSpoken());
    }
}
