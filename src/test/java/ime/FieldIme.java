package ime;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.wellelor.input_sogou.service.ImeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ime.core.AssociateConfig;
import app.ime.core.ImeSettings;
import app.ime.core.KeyboardLayoutBuilder;
import app.ime.core.KeyboardLayoutConfig;
import app.ime.input.ApostropheMode;
import app.ime.input.CandidateInputHandler;
import app.ime.input.CapsLetterHandler;
import app.ime.input.CapsLockMode;
import app.ime.input.CapsLockState;
import app.ime.input.ChineseEnglishMode;
import app.ime.input.ClearKeyHandler;
import app.ime.input.DelayedCommitMode;
import app.ime.input.HalfBrailleMode;
import app.ime.input.InputWaySwitcher;
import app.ime.input.ModeFactory;
import app.ime.input2.ImeEngineManager;
import app.keyhandler.KeyHandler;
import app.keyhandler.KeyMapper;

/**
 * Test host: ImeService with a text field as its editor, keeping what it was asked to speak.
 * After start() the keyboard's top sits at screen y 1000, so y 300 lies above the keys and y 1200 on them.
 * After startWithHardKeyboard() a hardware keyboard is out (the test's qualifiers say which) and keys
 * go in through onKeyDown/onKeyUp as the system hands them.
 */
public class FieldIme extends ImeService {
    public static final int ABOVE_KEYS = 300;
    public static final int ON_KEYS = 1200;

    public EditText field;
    public InputConnection connection;
    public final List<String> spoken = new ArrayList<>();

    @Override
    public InputConnection getCurrentInputConnection() {
        return connection;
    }

    @Override
    public void speak(String text) {
        spoken.add(text);
    }

    public String lastSpoken() {
        return spoken.isEmpty() ? null : spoken.get(spoken.size() - 1);
    }

    public String text() {
        return field.getText().toString();
    }

    public int cursor() {
        return field.getSelectionStart();
    }

    public int way() {
        return InputWaySwitcher.getInstance(this).currentWay;
    }

    public void way(int way) {
        InputWaySwitcher.getInstance(this).switchWay(way);
        idleFor(0);
    }

    public void setting(int key, String value) {
        getSharedPreferences("ime_config_file", 0).edit().putString(getString(key), value).commit();
    }

    /** Puts back what keeps the first service (or context) it is given, and the key and way state kept beside it. */
    public static void reset() {
        ImeSettings.instance = null;
        KeyboardLayoutBuilder.instance = null;
        InputWaySwitcher.instance = null;
        ModeFactory.instance = null;
        KeyMapper.instance = null;
        CapsLockState.instance = null;
        ApostropheMode.mInstance = null;
        ChineseEnglishMode.mInstance = null;
        CapsLockMode.instance = null;
        DelayedCommitMode.mInstance = null;
        HalfBrailleMode.instance = null;
        CandidateInputHandler.instance = null;
        CapsLetterHandler.instance = null;
        ClearKeyHandler.instance = null;
        InputWaySwitcher.lastPrimaryWay = 2;
        InputWaySwitcher.lastEnglishWay = 3;
        AssociateConfig.enabled = false;
        ReflectionHelpers.setStaticField(AssociateConfig.class, "instance", null);
        KeyHandler.lastKeyTime = 0;
        KeyHandler.comboPending = false;
    }

    /** Created, with its keyboard, on a field holding the text with the cursor at its end, and started for the editor. */
    public static FieldIme open(String text, EditorInfo info) {
        FieldIme ime = Robolectric.buildService(FieldIme.class).create().get();
        ime.field = new EditText(ime);
        ime.field.setText(text);
        ime.field.setSelection(text.length());
        ime.connection = ime.field.onCreateInputConnection(new EditorInfo());
        ime.onCreateInputView();
        ime.onStartInput(info, false);
        return ime;
    }

    /** Created, with its keyboard, on a text field holding the text with the cursor at its end. */
    public static FieldIme start(String text) {
        reset();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        FieldIme ime = open(text, info);
        KeyboardLayoutConfig.paddingTop = 0;
        KeyboardLayoutConfig.paddingBottom = 1000;
        KeyboardLayoutConfig.offsetY = 0;
        ime.spoken.clear();
        return ime;
    }

    /** Created and started on an empty field of the given input type, with the hardware keyboard out. */
    public static FieldIme startWithHardKeyboard(int inputType) {
        reset();
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        res.updateConfiguration(config, res.getDisplayMetrics());
        EditorInfo info = new EditorInfo();
        info.inputType = inputType;
        FieldIme ime = open("", info);
        ime.onStartInputView(info, false);
        idleFor(0);
        ime.spoken.clear();
        return ime;
    }

    /** Releases the speech engine. */
    public static void stop() {
        ImeEngineManager.getInstance().release();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger put down or lifted on the rect's centre, as the service's keyboard view receives it. */
    public static void touch(ImeService ime, int action, Rect r) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, r.centerX(), r.centerY(), 0);
        ime.keyboardView.dispatchTouch(e);
        e.recycle();
    }

    /** A finger put down on the rect's centre and lifted. */
    public static void tap(ImeService ime, Rect r) {
        touch(ime, MotionEvent.ACTION_DOWN, r);
        touch(ime, MotionEvent.ACTION_UP, r);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses and releases a hardware key with the given meta state. */
    public void press(int code, int meta) {
        long now = SystemClock.uptimeMillis();
        onKeyDown(code, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, meta));
        idleFor(0);
        onKeyUp(code, new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0, meta));
        idleFor(0);
    }

    public void press(int code) {
        press(code, 0);
    }

    public void keys(int... codes) {
        for (int code : codes) {
            press(code, 0);
        }
    }

    /** Presses a hardware key while a Shift key is held. */
    public void pressShifted(int code) {
        int shift = KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON;
        long now = SystemClock.uptimeMillis();
        onKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, shift));
        press(code, shift);
        onKeyUp(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0));
        idleFor(0);
    }

    /** Holds a hardware key down for the given time, then releases it. */
    public void hold(int code, long millis) {
        long now = SystemClock.uptimeMillis();
        onKeyDown(code, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        idleFor(millis);
        onKeyUp(code, new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        idleFor(0);
    }
}
