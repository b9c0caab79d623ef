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
import org.robolectric.shadows.ShadowBuild;

import app.gesture.TouchGestureHandler;
import app.ime.core.KeyDefinition;
import app.ime.core.KeyboardLayoutBuilder;
import app.ime.input.InputWaySwitcher;
import app.ime.input.PanelController;
import ime.FieldIme;
import ime.RotorUtils;

/**
 * A 12-key hardware keypad: the feature-phone handler (VoiceKeyHandler) in text fields, the
 * number handler (NumberKeyHandler) in number fields, the rotor while it is open, and KeyMapper's
 * tables between keys and layout codes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "keysexposed-12key")
public class KeypadTest {

    final long longPress = KeyHandler.TAP_TIMEOUT + KeyHandler.LONG_PRESS_TIMEOUT + 200;

    /** On a keypad phone of the dedicated models, which always count as having the keypad out. */
    FieldIme start(int inputType) {
        ShadowBuild.setModel("Qin F25");
        return FieldIme.startWithHardKeyboard(inputType);
    }

    @Test
    public void keypadDigitsTypeLettersAndPinyinThroughTheWaysLayout() {
        FieldIme ime = start(InputType.TYPE_CLASS_TEXT);
        ime.way(10);
        ime.keys(KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_2);
        assertEquals("b", ime.text());
        ime.field.setText("");
        ime.way(1);
        ime.keys(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_4);
        assertTrue(ime.editorPanel.isExpanded());
        String first = ime.editorPanel.getCandidateView().getCandidateText(0);
        // 0 is the space key: it commits the candidate.
        ime.press(KeyEvent.KEYCODE_0);
        assertEquals(first, ime.text());
        // 1 opens the symbols; the layout's own symbol key keeps its label.
        String label = symbolKey(ime).getLabel();
        ime.press(KeyEvent.KEYCODE_1);
        assertEquals(PanelController.MODE_MENU, ime.getComposerHelper().getActiveMode());
        assertEquals(label, symbolKey(ime).getLabel());
    }

    KeyDefinition symbolKey(FieldIme ime) {
        for (KeyDefinition key : ime.keyboardView.getKeyMap().keys) {
            if (key.getKeyCode() == 1000) return key;
        }
        throw new AssertionError("no symbol key");
    }

    @Test
    public void aKeypadOutsideTheDeviceListIsStillTakenAfterASettingIsStored() {
        FieldIme ime = FieldIme.startWithHardKeyboard(InputType.TYPE_CLASS_TEXT);
        ime.way(10);
        ime.setting(R.string.pref_color_style_setting, "1"); // any stored setting lays the keyboard out again
        ime.press(KeyEvent.KEYCODE_2);
        assertEquals("a", ime.text());
    }

    @Test
    public void starCyclesTheKeypadWaysInTheirTwelveKeyOrder() {
        FieldIme ime = start(InputType.TYPE_CLASS_TEXT);
        // Enabled by default: 1, 2, 3 and 6; on the keypad 2 and 3 drop out, 10, 11 lead and 9 ends.
        int[] order = {10, 11, 1, 6, 9, 10};
        ime.way(order[0]);
        for (int i = 1; i < order.length; i++) {
            ime.press(KeyEvent.KEYCODE_STAR);
            assertEquals(order[i], ime.way());
        }
    }

    @Test
    public void longPressOnStarTakesItsOwnReleaseButNotTheNextKey() {
        FieldIme ime = start(InputType.TYPE_CLASS_TEXT);
        ime.way(10);
        ime.hold(KeyEvent.KEYCODE_STAR, longPress);
        assertEquals(10, ime.way());
        ime.press(KeyEvent.KEYCODE_2);
        assertEquals("a", ime.text());
    }

    @Test
    public void poundClearsCandidatesThenActsAsEnterAndEnterCommits() {
        FieldIme ime = start(InputType.TYPE_CLASS_TEXT);
        ime.way(1);
        ime.keys(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_4);
        ime.press(KeyEvent.KEYCODE_POUND);
        assertFalse(ime.editorPanel.isExpanded());
        assertEquals("", ime.text());
        ime.press(KeyEvent.KEYCODE_POUND);
        assertEquals(KeyboardLayoutBuilder.getInstance(ime).getEnterHint(), ime.lastSpoken());

        ime.keys(KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_4);
        String first = ime.editorPanel.getCandidateView().getCandidateText(0);
        // On these models Enter confirms like the centre key.
        ime.press(KeyEvent.KEYCODE_ENTER);
        assertEquals(first, ime.text());
    }

    @Test
    public void numberFieldDigitsGoStraightToTheField() {
        FieldIme ime = start(InputType.TYPE_CLASS_NUMBER);
        assertEquals(PanelController.MODE_NUMBER, ime.getComposerHelper().getActiveMode());
        ime.keys(KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_2);
        assertEquals("42", ime.text());
        assertEquals("2", ime.lastSpoken());
    }

    @Test
    public void numberFieldInTheNumberWayWithoutItsPadGoesBackToThePreviousWay() {
        FieldIme ime = start(InputType.TYPE_CLASS_NUMBER);
        ime.way(10);
        ime.way(9);
        ime.getComposerHelper().closeAllPanels();
        ime.press(KeyEvent.KEYCODE_2);
        assertEquals(10, InputWaySwitcher.getInstance(ime).currentWay);
        assertEquals("a", ime.text());
    }

    @Test
    public void keypadKeysPickARotorItemWhileTheRotorIsOpen() {
        FieldIme ime = start(InputType.TYPE_CLASS_TEXT);
        ime.field.setText("你好");
        ime.field.setSelection(2);
        ime.way(10);
        ime.setting(R.string.pref_rotor_way, "0");
        ime.setting(R.string.pref_rotor_setting, "[{\"itemName\":\"a\",\"value\":7},{\"itemName\":\"b\",\"value\":13}]");
        TouchGestureHandler gestures = ime.inputStateManager.getGestureController();
        gestures.initGestureDelegate();
        // As a long press opens it.
        gestures.gestureDelegate.onTouchEnd(null);
        assertTrue(RotorUtils.isRotorReady(ime));
        // Key 1 picks the first item, cursor to start; its release types nothing.
        ime.press(KeyEvent.KEYCODE_1);
        assertFalse(RotorUtils.isRotorReady(ime));
        assertEquals(0, ime.field.getSelectionStart());
        assertEquals("你好", ime.text());
    }

    @Test
    public void keyMapperTranslatesKeysPerWay() {
        FieldIme ime = start(InputType.TYPE_CLASS_TEXT);
        KeyMapper mapper = KeyMapper.getInstance(ime);
        assertEquals(-1, mapper.translateKey(0, KeyEvent.KEYCODE_5));
        // Shared by every way: L, left Shift and Enter.
        assertEquals(1000, mapper.translateKey(6, KeyEvent.KEYCODE_L));
        assertEquals(1003, mapper.translateKey(9, KeyEvent.KEYCODE_SHIFT_LEFT));
        assertEquals(1002, mapper.translateKey(1, KeyEvent.KEYCODE_ENTER));
        assertEquals(-1, mapper.translateKey(1, KeyEvent.KEYCODE_STAR));
        // Digits become character codes, but 1 is the symbol key in the 9-key ways.
        assertEquals(51, mapper.translateKey(9, KeyEvent.KEYCODE_3));
        assertEquals(51, mapper.translateKey(10, KeyEvent.KEYCODE_3));
        assertEquals(1000, mapper.translateKey(11, KeyEvent.KEYCODE_1));
        // Half braille: 0 is space, 8 and 9 are its function keys, 9 by whether candidates show.
        assertEquals(62, mapper.translateKey(5, KeyEvent.KEYCODE_0));
        assertEquals(2002, mapper.translateKey(5, KeyEvent.KEYCODE_8));
        assertEquals(1000, mapper.translateKey(5, KeyEvent.KEYCODE_9));
        assertEquals(1007, mapper.translateKey(8, KeyEvent.KEYCODE_8));
        // Full braille lays the dots out in keypad order.
        assertEquals(52, mapper.translateKey(6, KeyEvent.KEYCODE_2));
        assertEquals(50, mapper.translateKey(6, KeyEvent.KEYCODE_4));
        assertEquals(2000, mapper.translateKey(6, KeyEvent.KEYCODE_3));
    }
}
