/*
 * Types through each input way end to end: FieldIme opens a plain-text field with the send action,
 * way(n) picks a way, and taps land on a key's drawn rectangle. Keys are looked up on the page
 * shown now, so each lookup follows whatever the last tap changed.
 */
package app.ime.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Rect;
import android.os.Looper;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.CandidateWordBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.ime.core.ImeSettings;
import app.ime.core.KeyDefinition;
import app.ime.core.KeyDrawer;
import app.ime.core.KeyboardLayoutBuilder;
import ime.FieldIme;

/**
 * Typing in each input way, through ImeService, its keyboard view and taps on the drawn keys.
 */
@RunWith(RobolectricTestRunner.class)
public class InputWaysTest {

    FieldIme ime;

    @Before
    public void setUp() {
        // The fresh field's IME_ACTION_SEND is why enter starts as 发送 with code 66.
        FieldIme.reset();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        info.imeOptions = EditorInfo.IME_ACTION_SEND;
        ime = FieldIme.open("", info);
    }

    void idle() {
        // Runs main-looper tasks already due without moving the clock; multi-tap and long-press
        // timeouts need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    KeyDefinition key(String label) {
        for (KeyDefinition key : ime.keyboardView.keyMap.getKeys()) {
            if (label.equals(key.getLabel())) return key;
        }
        throw new AssertionError("no key " + label);
    }

    KeyDefinition keyWithCode(int code) {
        for (KeyDefinition key : ime.keyboardView.keyMap.getKeys()) {
            if (key.getKeyCode() == code) return key;
        }
        throw new AssertionError("no key with code " + code);
    }

    /** Presses and lifts a finger on the key's centre. */
    Rect rectOf(KeyDefinition key) {
        KeyDrawer page = ime.keyboardView.keyMap;
        // Keys and rects are parallel lists of one page, so the key's index picks its bounds; a
        // key not on this page gives index -1.
        return page.getRects().get(page.getKeys().indexOf(key));
    }

    void tap(KeyDefinition key) {
        FieldIme.tap(ime, rectOf(key));
    }

    /** Holds the key down for the given time, then lifts. */
    void hold(KeyDefinition key, long millis) {
        Rect r = rectOf(key);
        // Clock time passes between down and up so delayed long-press work can fire while held;
        // the idle then runs what the lift posts.
        FieldIme.touch(ime, MotionEvent.ACTION_DOWN, r);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        FieldIme.touch(ime, MotionEvent.ACTION_UP, r);
        idle();
    }

    void tap(String... labels) {
        for (String label : labels) tap(key(label));
    }

    @Test
    public void pinyin26KeysComposeAndSpaceCommitsTheFirstCandidate() {
        // n and i compose as preedit ni, and code 62, space, commits the candidate read at index
        // 0.
        ime.way(2);
        tap("n", "i");
        assertTrue(ime.editorPanel.isExpanded());
        assertEquals("ni", ime.editorPanel.getCandidateView().getPreedit());
        String first = ime.editorPanel.getCandidateView().getCandidateText(0);
        tap(keyWithCode(62));
        assertEquals(first, ime.text());
    }

    @Test
    public void doublePinyinTakesTwoKeysASyllable() {
        // commit writes synchronously, so both flags are set before way(2):
        // pref_double_pinyin_enable_true false, pref_double_pinyin_enable true.
        ime.getSharedPreferences("ime_config_file", 0).edit()
                .putBoolean(ime.getString(R.string.pref_double_pinyin_enable_true), false)
                .putBoolean(ime.getString(R.string.pref_double_pinyin_enable), true).commit();
        ime.way(2);
        // Sogou plan: v is zh, s is ong.
        tap("v", "s");
        boolean found = false;
        for (CandidateWordBean candidate : ime.editorPanel.getCandidateView().getCandidates()) {
            found |= candidate.text.equals("中");
        }
        assertTrue(found);
    }

    @Test
    public void pinyin9KeysShowTheSyllableStripInPagesOfThree() {
        // 9-key pinyin: digits 6 and 4 put the first page of matching syllables, at most three,
        // into slots 1 to 3.
        ime.way(1);
        tap("6", "4");
        // Slot 0 pages back, slots 1 to 3 hold syllables, slot 4 pages on.
        assertEquals(10089, ime.keyboardView.keyMap.getKeys().get(0).getKeyCode());
        assertEquals(10090, ime.keyboardView.keyMap.getKeys().get(4).getKeyCode());
        assertEquals(ime.editorPanel.pagedCodes.get(0).get(0).toString(),
                ime.keyboardView.keyMap.getKeys().get(1).getLabel());
        assertTrue(ime.editorPanel.pagedCodes.get(0).size() <= 3);
        if (ime.editorPanel.pagedCodes.get(1) != null) {
            tap(keyWithCode(10090));
            assertEquals(ime.editorPanel.pagedCodes.get(1).get(0).toString(),
                    ime.keyboardView.keyMap.getKeys().get(1).getLabel());
        }
        // Picking a syllable filters the candidates; space commits one.
        tap(ime.keyboardView.keyMap.getKeys().get(1));
        assertTrue(ime.editorPanel.isExpanded());
        tap(keyWithCode(62));
        assertFalse(ime.text().isEmpty());
    }

    @Test
    public void english26CapsKeyCyclesOneShotThenLock() {
        // Code 1003 is caps: one tap gives shift and typing A drops it to off; two taps go off,
        // shift, locked; one tap from locked gives off, so d stays lower case: ABCd. key() matches
        // labels, so labels must follow the caps state.
        ime.way(3);
        KeyDefinition caps = keyWithCode(1003);
        tap(caps);
        assertEquals(CapsLockState.STATE_SHIFT, CapsLockState.getInstance().capsMode);
        tap("A");
        // One-shot caps covers one letter.
        assertEquals(CapsLockState.STATE_OFF, CapsLockState.getInstance().capsMode);
        tap(keyWithCode(1003));
        tap(keyWithCode(1003));
        assertEquals(CapsLockState.STATE_LOCKED, CapsLockState.getInstance().capsMode);
        tap("B", "C");
        tap(keyWithCode(1003));
        assertEquals(CapsLockState.STATE_OFF, CapsLockState.getInstance().capsMode);
        tap("d");
        assertEquals("ABCd", ime.text());
    }

    @Test
    public void english9KeysMultiTapCyclesWithinOneSecondThenCommits() {
        // Each press shows in the text at once; 1100 ms passes the one-second window, so a is
        // appended rather than replacing b, and key 3 adds d.
        ime.way(10);
        KeyDefinition abc = key("2");
        tap(abc);
        tap(abc);
        // The second press within a second moves on to the key's next letter.
        assertEquals("b", ime.text());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        tap(abc);
        // After the timeout the letter is kept and a new press starts again at the first letter.
        assertEquals("ba", ime.text());
        tap(key("3"));
        assertEquals("bad", ime.text());
    }

    @Test
    public void english9KeysCapsWayTypesCapitals() {
        // Selecting way 11 alone sets caps to locked, so key 2's first letter comes out as A.
        ime.way(11);
        assertEquals(CapsLockState.STATE_LOCKED, CapsLockState.getInstance().capsMode);
        tap(key("2"));
        assertEquals("A", ime.text());
    }

    @Test
    public void fullBrailleDotsComposeThroughTheEngine() {
        // Full braille keeps tapped dot digits in the handler's composing buffer, 12 here, and
        // code 1007 empties it.
        ime.way(6);
        assertTrue(ime.keyboardView.keyboardAction instanceof CandidateInputHandler);
        // Dots 1 and 2 make the initial b.
        tap("1", "2");
        assertEquals("12", ime.keyboardView.keyboardAction.composing.toString());
        assertTrue(ime.editorPanel.isExpanded());
        tap(keyWithCode(1007));
        assertEquals("", ime.keyboardView.keyboardAction.composing.toString());
    }

    @Test
    public void halfBrailleEntersACellInTwoHalves() {
        // After the left half 12 the map shows right-half keys such as 45; tapping 空半方 there
        // brings back left-half keys with two halves buffered.
        ime.way(5);
        assertTrue(ime.keyboardView.keyboardAction instanceof HalfBrailleMode);
        tap("12");
        // The right half (dots 4 to 6) follows the left half.
        assertNotNull(key("45"));
        tap("空半方");
        assertNotNull(key("12"));
        assertEquals(2, ((HalfBrailleMode) ime.keyboardView.keyboardAction).getBufferedCount());
        assertTrue(ime.editorPanel.isExpanded());
    }

    @Test
    public void wubiAndStrokeKeysReachTheEngine() {
        // Wubi (7) and stroke (8) each check only that one key reaches the engine: candidates open
        // or text is committed.
        ime.way(7);
        assertTrue(ime.keyboardView.keyboardAction instanceof CapsLetterHandler);
        tap("a");
        assertTrue(ime.editorPanel.isExpanded() || !ime.text().isEmpty());
        ime.way(8);
        assertTrue(ime.keyboardView.keyboardAction instanceof ClearKeyHandler);
        tap("1");
        assertTrue(ime.editorPanel.isExpanded() || !ime.text().isEmpty());
    }

    @Test
    public void numberWayOpensTheNumberPad() {
        // Checked through the composer's active mode, 1, not a key map.
        ime.way(9);
        assertEquals(1, ime.getComposerHelper().getActiveMode());
    }

    @Test
    public void chineseEnglishKeyGoesToTheLastEnglishWayAndBack() {
        ime.way(2);
        // From pinyin, code 1002 switches to English way 3, and code 10022 there returns to way 2.
        tap(keyWithCode(1002));
        assertEquals(3, InputWaySwitcher.getInstance(ime).currentWay);
        tap(keyWithCode(10022));
        assertEquals(2, InputWaySwitcher.getInstance(ime).currentWay);
    }

    @Test
    public void switchOrderFollowsTheEnabledWaysAndWraps() {
        // Enabled by default: 1, 2, 3 and 6.
        ime.way(2);
        // Forward goes 2 to 3; from 6, the last enabled way, forward wraps to 1 and backward from
        // 1 to 6. Each switch is posted, so idle runs it first.
        ime.keyboardView.cycleKeyboard(true);
        idle();
        assertEquals(3, InputWaySwitcher.getInstance(ime).currentWay);
        ime.way(6);
        ime.keyboardView.cycleKeyboard(true);
        idle();
        assertEquals(1, InputWaySwitcher.getInstance(ime).currentWay);
        ime.keyboardView.cycleKeyboard(false);
        idle();
        assertEquals(6, InputWaySwitcher.getInstance(ime).currentWay);
    }

    @Test
    public void associationKeySendsEnglishLettersToTheEngine() {
        ime.way(3);
        // Code 1006 turns English association on and changes its hint to 关闭联想; h and i then
        // compose instead of committing.
        KeyDefinition toggle = keyWithCode(1006);
        tap(toggle);
        assertTrue(ImeSettings.getInstance(ime).isEnglishAssociation());
        assertEquals("关闭联想", toggle.getHint());
        tap("h", "i");
        // With association on, letters compose and English words are offered.
        assertEquals("", ime.text());
        assertTrue(ime.editorPanel.isExpanded());
    }

    @Test
    public void enterFollowsTheEditorActionUnlessComposing() {
        // Read live from the builder: SEND gives 发送 and 66, Android's enter; NONE with
        // pressEnterRunsShortcutSend gives 快捷 and hint 快捷发送 without a reload; once 6 composes,
        // hint 回车不可用 and code 2003.
        ime.way(1);
        KeyboardLayoutBuilder builder = KeyboardLayoutBuilder.getInstance(ime);
        assertEquals("发送", builder.getEnterLabel());
        assertEquals(66, builder.getEnterKeyCode());
        ime.editorInfo.imeOptions = EditorInfo.IME_ACTION_NONE;
        ImeSettings.getInstance(ime).pressEnterRunsShortcutSend = true;
        assertEquals("快捷", builder.getEnterLabel());
        assertEquals("快捷发送", builder.getEnterHint());
        tap("6");
        assertEquals("回车不可用", builder.getEnterHint());
        assertEquals(2003, builder.getEnterKeyCode());
    }

    @Test
    public void deleteRemovesComposingBeforeText() {
        // The first delete (67) removes the composing n and closes the strip, leaving 好; only the
        // second reaches the text.
        ime.field.setText("好");
        ime.field.setSelection(1);
        ime.way(2);
        tap("n");
        tap(keyWithCode(67));
        assertFalse(ime.editorPanel.isExpanded());
        assertEquals("好", ime.text());
        tap(keyWithCode(67));
        assertEquals("", ime.text());
    }

    @Test
    public void holdingDeleteRepeatsUntilReleased() {
        // With the first delete at 300 ms and one every 100 ms, a 520 ms hold deletes at 300, 400
        // and 500 ms, three characters; the 500 ms idle after the lift must add none, leaving abc.
        ime.setting(R.string.pref_long_press_delete_function, "2");
        ime.setting(R.string.pref_long_press_delete_trigger, "0");
        ime.setting(R.string.pref_long_press_delete_way, "0");
        ime.field.setText("abcdef");
        ime.field.setSelection(6);
        ime.way(2);
        // The long press fires after 300 ms and deletes one character, then one every 100 ms.
        hold(keyWithCode(67), 520);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("abc", ime.text());
    }

    @Test
    public void holdingSpaceOpensVoiceInput() {
        // Permissions are granted before the 600 ms hold on space, which must make voice the
        // active mode and type nothing.
        shadowOf(ime.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_PHONE_STATE);
        ime.way(2);
        hold(keyWithCode(62), 600);
        assertEquals(PanelController.MODE_VOICE, ime.getComposerHelper().getActiveMode());
        assertEquals("", ime.text());
    }

    @Test
    public void holdingALetterCommitsItsCustomPhrase() {
        // 早上好 is bound to a (keyCode 97) with long-press time index 1, so a 400 ms hold commits it
        // instead of a.
        ime.setting(R.string.pref_custom_phrases_setting,
                "[{\"key\":\"a\",\"keyCode\":97,\"content\":[\"早上好\"]}]");
        ime.setting(R.string.pref_custom_phrases_long_click_time_index, "1");
        ime.way(3);
        hold(key("a"), 400);
        assertEquals("早上好", ime.text());
        tap("a");
        assertEquals("早上好a", ime.text());
        // A letter with no phrase of its own still types itself when held.
        hold(key("b"), 400);
        assertEquals("早上好ab", ime.text());
    }
}
