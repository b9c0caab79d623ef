/*
 * Tests hover-layer gestures through a FieldIme started on preset text, reading results from its
 * cursor and spoken text. Rotor tests write the rotor way and items, rebuild the gesture delegate,
 * then send MotionEvents through the hover PopupWindow's touch interceptor, advancing the clock
 * with FieldIme.idleFor so a long press can fire. Swipe and double-tap tests call onFling and
 * onDoubleTap on the handler directly after loadPreferences.
 */
package app.gesture;

import static ime.FieldIme.ABOVE_KEYS;
import static ime.FieldIme.ON_KEYS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;

import ime.FieldIme;
import ime.RotorMenuWindow;
import ime.RotorWindow;

/**
 * The hover layer's gestures: the companion check in front of them, then the decisions of
 * TouchGestureHandler by zone (above the keys or on them), direction and pointer count, and the
 * rotor a long press opens. Hover mode itself needs the companion screen reader's signature, so
 * these begin behind that check, where enableHoverMode would have set the gestures up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchGesturesTest {

    /**
     * Down time of the gesture in progress: down() resets it and at() stamps later events relative
     * to it, so all events of one gesture share it.
     */
    long downTime = SystemClock.uptimeMillis();

    @After
    public void tearDown() {
        // @After runs even when an assertion fails, so each test's FieldIme is stopped before the
        // next test starts.
        FieldIme.stop();
    }

    MotionEvent down(float x, float y) {
        downTime = SystemClock.uptimeMillis();
        return MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x, y, 0);
    }

    MotionEvent at(int action, long after, float x, float y) {
        // after is milliseconds since the last down(); the final 0 is the meta state.
        return MotionEvent.obtain(downTime, downTime + after, action, x, y, 0);
    }

    TouchGestureHandler gestures(FieldIme ime) {
        // loadPreferences runs before any gesture because these tests never reach enableHoverMode,
        // which the companion check blocks.
        TouchGestureHandler handler = ime.inputStateManager.getGestureController();
        handler.loadPreferences();
        return handler;
    }

    /** The touch path of the hover window: its interceptor, then the detector. */
    View.OnTouchListener hoverWindow(FieldIme ime) throws Exception {
        // The bare View only anchors the window; the test never shows it and uses only its
        // interceptor.
        PopupWindow window = ime.inputStateManager.createPopupWindow(new View(ime));
        // PopupWindow has setTouchInterceptor but no getter, so the private mTouchInterceptor
        // field is read by reflection; a platform with another field name makes getDeclaredField
        // throw.
        Field interceptor = PopupWindow.class.getDeclaredField("mTouchInterceptor");
        interceptor.setAccessible(true);
        return (View.OnTouchListener) interceptor.get(window);
    }

    void rotorItems(FieldIme ime, String way, String items) {
        SharedPrefsUtils.putPreferenceValue(ime, "ime_config_file", ime.getString(R.string.pref_rotor_way), way);
        SharedPrefsUtils.putPreferenceValue(ime, "ime_config_file", ime.getString(R.string.pref_rotor_setting), items);
        // Rebuilt after both writes so the new way applies: way 0 gives a RotorWindow and way 1 a
        // RotorMenuWindow, as the casts below rely on.
        ime.inputStateManager.getGestureController().initGestureDelegate();
    }

    /** Rotor items: cursor to start, cursor to end, select all, undo. */
    static final String FOUR_ITEMS = "[{\"itemName\":\"a\",\"value\":7},{\"itemName\":\"b\",\"value\":13},"
            + "{\"itemName\":\"c\",\"value\":23},{\"itemName\":\"d\",\"value\":28}]";

    @Test
    public void hoverModeStaysOffWithoutTheCompanionScreenReader() {
        FieldIme ime = FieldIme.start("");
        ime.ttsEnabled = true;
        // TTS is on, yet without the companion reader's signature neither the hover view is
        // created nor the popup shown.
        ime.inputStateManager.enableHoverMode(true);
        assertNull(ime.inputStateManager.hoverView);
        assertFalse(ime.inputStateManager.popupShowing);
    }

    @Test
    public void longPressAboveTheKeysOpensTheRotorAndAMoveAndLiftRunTheItem() throws Exception {
        FieldIme ime = FieldIme.start("你好世界");
        rotorItems(ime, "0", FOUR_ITEMS);
        View.OnTouchListener window = hoverWindow(ime);

        window.onTouch(null, down(160, ABOVE_KEYS));
        // A one-second hold above the keys counts as a long press: the rotor opens paused and
        // speaks rotor_title.
        FieldIme.idleFor(1000);
        RotorWindow rotor = (RotorWindow) ime.inputStateManager.getGestureController().gestureDelegate;
        assertTrue(rotor.isPaused());
        assertTrue(ime.spoken.contains(ime.getString(R.string.rotor_title)));

        // Down and to the right of the centre lies the first of four items.
        window.onTouch(null, at(MotionEvent.ACTION_MOVE, 1100, 230, ABOVE_KEYS + 70));
        // Move and lift sit 70 px right and 70 px below the press at (160, ABOVE_KEYS), picking
        // cursor to start, so the cursor goes to 0 and the rotor unpauses.
        window.onTouch(null, at(MotionEvent.ACTION_UP, 1200, 230, ABOVE_KEYS + 70));
        FieldIme.idleFor(200);
        assertEquals(0, ime.cursor());
        assertFalse(rotor.isPaused());
    }

    @Test
    public void longPressOnTheKeysOpensNoRotor() throws Exception {
        FieldIme ime = FieldIme.start("你好");
        rotorItems(ime, "0", FOUR_ITEMS);
        View.OnTouchListener window = hoverWindow(ime);

        // The same one-second hold at ON_KEYS leaves the rotor's popup null.
        window.onTouch(null, down(160, ON_KEYS));
        FieldIme.idleFor(1000);
        RotorWindow rotor = (RotorWindow) ime.inputStateManager.getGestureController().gestureDelegate;
        assertNull(rotor.popup);
    }

    @Test
    public void theGridMenuIsTheRotorWhenChosenAndItsItemsRun() throws Exception {
        FieldIme ime = FieldIme.start("你好");
        rotorItems(ime, "1", FOUR_ITEMS);
        View.OnTouchListener window = hoverWindow(ime);

        window.onTouch(null, down(160, ABOVE_KEYS));
        FieldIme.idleFor(1000);
        RotorMenuWindow menu = (RotorMenuWindow) ime.inputStateManager.getGestureController().gestureDelegate;
        assertTrue(menu.isPaused());
        // Lifting without a move leaves the choice to the grid: clicking its first cell runs
        // cursor to start, moving to 0, and closes the menu.
        window.onTouch(null, at(MotionEvent.ACTION_UP, 1100, 160, ABOVE_KEYS));

        GridView grid = menu.menuView.findViewById(R.id.gridView);
        grid.getAdapter().getView(0, null, grid).performClick();
        FieldIme.idleFor(100);
        assertEquals(0, ime.cursor());
        assertNull(menu.popup);
    }

    @Test
    public void oneFingerSwipesAboveTheKeysPageTheCandidates() {
        FieldIme ime = FieldIme.start("");
        ime.editorPanel.getCandidateView().addCandidates(Arrays.<CharSequence>asList("你好", "拟好", "你号"), false);
        TouchGestureHandler gestures = gestures(ime);

        // One pointer moving left from x 300 to 100 at -2000 px/s moves the candidate index from 0
        // to 1; the rightward fling returns it to 0.
        gestures.onFling(down(300, ABOVE_KEYS), at(MotionEvent.ACTION_UP, 100, 100, ABOVE_KEYS), -2000, 0, 1);
        assertEquals(1, ime.editorPanel.getCandidateIndex());
        gestures.onFling(down(100, ABOVE_KEYS), at(MotionEvent.ACTION_UP, 100, 300, ABOVE_KEYS), 2000, 0, 1);
        assertEquals(0, ime.editorPanel.getCandidateIndex());
    }

    @Test
    public void aSwipeThatStartsAndEndsOnTheKeysIsALiftNotASwipe() {
        FieldIme ime = FieldIme.start("");
        ime.editorPanel.getCandidateView().addCandidates(Arrays.<CharSequence>asList("你好", "拟好", "你号"), false);
        TouchGestureHandler gestures = gestures(ime);

        // The same leftward fling, but with both ends at ON_KEYS, leaves the index at 0.
        gestures.onFling(down(300, ON_KEYS), at(MotionEvent.ACTION_UP, 100, 100, ON_KEYS), -2000, 0, 1);
        assertEquals(0, ime.editorPanel.getCandidateIndex());
    }

    @Test
    public void twoFingerSideSwipesMoveTheCursorToTheStartAndTheEnd() {
        FieldIme ime = FieldIme.start("你好世界");
        TouchGestureHandler gestures = gestures(ime);

        // With two pointers, leftward sets the cursor to 0 and rightward to 4, the length of 你好世界.
        gestures.onFling(down(300, ABOVE_KEYS), at(MotionEvent.ACTION_UP, 100, 100, ABOVE_KEYS), -2000, 0, 2);
        assertEquals(0, ime.cursor());
        gestures.onFling(down(100, ABOVE_KEYS), at(MotionEvent.ACTION_UP, 100, 300, ABOVE_KEYS), 2000, 0, 2);
        assertEquals(4, ime.cursor());
    }

    @Test
    public void twoFingerSwipesUpAndDownMoveBySentence() {
        FieldIme ime = FieldIme.start("你好。再见。");
        TouchGestureHandler gestures = gestures(ime);

        // Vertical flings between y 500 and 300: upward from the end stops at 3, the start of the
        // last sentence, and speaks it; downward returns to 6.
        gestures.onFling(down(200, 500), at(MotionEvent.ACTION_UP, 100, 200, 300), 0, -2000, 2);
        assertEquals(3, ime.cursor());
        assertEquals("再见。", ime.lastSpoken());
        gestures.onFling(down(200, 300), at(MotionEvent.ACTION_UP, 100, 200, 500), 0, 2000, 2);
        assertEquals(6, ime.cursor());
        // From just before the last character, past the last sentence goes to the end.
        ime.field.setSelection(5);
        gestures.onFling(down(200, 300), at(MotionEvent.ACTION_UP, 100, 200, 500), 0, 2000, 2);
        assertEquals(6, ime.cursor());
    }

    @Test
    public void inEditModeDoubleTapsMarkARangeAndTheNextCopiesIt() {
        FieldIme ime = FieldIme.start("hello world");
        TouchGestureHandler gestures = gestures(ime);
        // With editing on, the first double tap marks 0 and the second marks 5, speaking
        // end_select plus hello; the third copies the range and speaks copyed.
        gestures.textEditor.setEditing(true);

        ime.field.setSelection(0);
        gestures.onDoubleTap(down(200, ABOVE_KEYS));
        ime.field.setSelection(5);
        gestures.onDoubleTap(down(200, ABOVE_KEYS));
        assertEquals(ime.getString(R.string.end_select) + "hello", ime.lastSpoken());
        gestures.onDoubleTap(down(200, ABOVE_KEYS));

        ClipboardManager clipboard = (ClipboardManager) ime.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello", clipboard.getText().toString());
        assertEquals(ime.getString(R.string.copyed), ime.lastSpoken());
    }
}
