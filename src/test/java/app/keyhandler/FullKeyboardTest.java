/*
 * Presses keys on a full hardware keyboard, exposed through the qwerty Config qualifier, into a
 * field started by FieldIme. After each key it checks the text, preedit, announcements, current
 * way or panel mode. Each test first picks a way with way(n), because the same keys act
 * differently per way: letters give pinyin in way 2 and plain letters in way 3, Alt+A finds no key
 * in way 6, and way 9 opens the number panel.
 */
package app.keyhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.KeyEvent;

import com.wellelor.input_sogou.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.ime.input.PanelController;
import ime.FieldIme;

/**
 * A full hardware keyboard (ChineseKeyHandler): letters into the way's layout, punctuation in its
 * Chinese or ASCII form, Alt phrases, Ctrl combinations, Esc and the Shift tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "keysexposed-qwerty")
public class FullKeyboardTest {

    /**
     * Each mask sets both the general modifier flag and its left-side flag.
     */
    static final int SHIFT = KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON;
    static final int ALT = KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON;
    static final int CTRL = KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON;

    /**
     * Initialised per test, since JUnit creates a new instance of the class for each test method,
     * so every test gets a fresh field and service.
     */
    FieldIme ime = FieldIme.startWithHardKeyboard(InputType.TYPE_CLASS_TEXT);

    @Test
    public void lettersTypePinyinAndSpaceCommitsTheFirstCandidate() {
        ime.way(2);
        ime.keys(KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_I);
        // The letters stay in the preedit until Space commits candidate 0.
        assertEquals("ni", ime.editorPanel.getCandidateView().getPreedit());
        String first = ime.editorPanel.getCandidateView().getCandidateText(0);
        ime.press(KeyEvent.KEYCODE_SPACE);
        assertEquals(first, ime.text());
    }

    @Test
    public void lettersTypeEnglishAndAShiftTapSwitchesBetweenWays() {
        ime.way(3);
        // Holding Shift for H gives a capital letter, and each typed letter is spoken, so "i" is
        // the last announcement.
        ime.pressShifted(KeyEvent.KEYCODE_H);
        ime.keys(KeyEvent.KEYCODE_I);
        assertEquals("Hi", ime.text());
        assertEquals("i", ime.lastSpoken());
        // Shift held for a letter switches nothing; a tap on its own does.
        assertEquals(3, ime.way());
        ime.press(KeyEvent.KEYCODE_SHIFT_LEFT);
        assertEquals(2, ime.way());
        ime.press(KeyEvent.KEYCODE_SHIFT_LEFT);
        assertEquals(3, ime.way());
    }

    @Test
    public void punctuationAndDigitsAreFullWidthInChineseWaysOnly() {
        ime.way(2);
        ime.press(KeyEvent.KEYCODE_COMMA);
        ime.keys(KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_6);
        ime.press(KeyEvent.KEYCODE_4, SHIFT);
        ime.press(KeyEvent.KEYCODE_LEFT_BRACKET, SHIFT);
        ime.press(KeyEvent.KEYCODE_SEMICOLON, SHIFT);
        ime.press(KeyEvent.KEYCODE_SEMICOLON);
        // In way 2, Shift+4 gives ￥ and Shift+[ gives 「, while in way 3 the shifted keys keep
        // their ASCII forms, such as } and ?.
        assertEquals("，１４６￥「：；", ime.text());
        ime.field.setText("");
        ime.way(3);
        ime.press(KeyEvent.KEYCODE_COMMA);
        ime.press(KeyEvent.KEYCODE_4);
        ime.press(KeyEvent.KEYCODE_RIGHT_BRACKET, SHIFT);
        ime.press(KeyEvent.KEYCODE_SLASH, SHIFT);
        assertEquals(",4}?", ime.text());
    }

    @Test
    public void altLetterCommitsTheKeysCustomPhraseAndNothingElse() {
        ime.setting(R.string.pref_custom_phrases_setting,
                "[{\"key\":\"a\",\"keyCode\":97,\"content\":[\"早上好\"]}]");
        ime.way(3);
        // Only key a has a phrase stored, so Alt+B adds nothing.
        ime.press(KeyEvent.KEYCODE_A, ALT);
        ime.press(KeyEvent.KEYCODE_B, ALT);
        assertEquals("早上好", ime.text());
        // Full braille has no letter keys: Alt+A finds no key and no phrase.
        ime.way(6);
        ime.press(KeyEvent.KEYCODE_A, ALT);
        assertEquals("早上好", ime.text());
    }

    @Test
    public void ctrlKeysRunTheirFunctionsAndTheUsersCombinations() {
        ime.field.setText("hello");
        ime.field.setSelection(5);
        ime.way(3);
        // Without a setting the defaults apply: Ctrl+A selects all.
        ime.press(KeyEvent.KEYCODE_A, CTRL);
        assertEquals(0, ime.field.getSelectionStart());
        assertEquals(5, ime.field.getSelectionEnd());
        ime.field.setSelection(5);
        // Ctrl+Enter inserts a newline at the cursor and speaks the line-feed string.
        ime.press(KeyEvent.KEYCODE_ENTER, CTRL);
        assertEquals("hello\n", ime.text());
        assertEquals(ime.getString(R.string.line_feed), ime.lastSpoken());

        // The user's list replaces the defaults: Ctrl+B moves to the start, Ctrl+A does nothing.
        ime.setting(R.string.pref_costom_full_hardkey_combination_key,
                "[{\"mainKeyType\":1,\"secondKey\":\"B\",\"secondKeyCode\":98,\"rotorId\":7}]");
        // Ctrl+A no longer selects: the cursor stays at 6, after "hello" and the newline.
        ime.press(KeyEvent.KEYCODE_A, CTRL);
        assertEquals(6, ime.field.getSelectionStart());
        ime.press(KeyEvent.KEYCODE_B, CTRL);
        assertEquals(0, ime.field.getSelectionStart());
        assertEquals("hello\n", ime.text());
    }

    @Test
    public void escapeClosesAnOpenPanelFirstThenTheKeyboard() {
        // Way 9 opens the number panel on its own, so the first Escape only closes that panel. The
        // second Escape closes the keyboard and announces it.
        ime.way(9);
        assertEquals(PanelController.MODE_NUMBER, ime.getComposerHelper().getActiveMode());
        ime.press(KeyEvent.KEYCODE_ESCAPE);
        assertEquals(PanelController.MODE_NONE, ime.getComposerHelper().getActiveMode());
        assertFalse(ime.spoken.contains(ime.getString(R.string.ime_closed)));
        ime.press(KeyEvent.KEYCODE_ESCAPE);
        assertTrue(ime.spoken.contains(ime.getString(R.string.ime_closed)));
    }
}
