package app.keyhandler;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.wellelor.input_sogou.service.ImeService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

/**
 * Test host: ImeService on a text field with a hardware keyboard shown (the test's qualifiers say
 * which), keeping what it was asked to speak. Keys go in through onKeyDown/onKeyUp as the system
 * hands them.
 */
public class KeyIme extends ImeService {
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

    public int way() {
        return InputWaySwitcher.getInstance(this).currentWay;
    }

    public void way(int way) {
        InputWaySwitcher.getInstance(this).switchWay(way);
        idle(0);
    }

    /** Created and started on a field of the given input type, with the hardware keyboard out. */
    public static KeyIme start(int inputType) {
        // These keep the first service they are given.
        ImeSettings.instance = null;
        KeyboardLayoutBuilder.instance = null;
        InputWaySwitcher.instance = null;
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
        KeyHandler.lastKeyTime = 0;
        KeyHandler.comboPending = false;
        // Kept from an earlier keyboard when the configuration does not set them.
        KeyboardLayoutConfig.isQwerty = false;
        KeyboardLayoutConfig.is12Key = false;
        Resources res = RuntimeEnvironment.getApplication().getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        res.updateConfiguration(config, res.getDisplayMetrics());

        KeyIme ime = Robolectric.buildService(KeyIme.class).create().get();
        ime.field = new EditText(ime);
        ime.connection = ime.field.onCreateInputConnection(new EditorInfo());
        ime.onCreateInputView();
        EditorInfo info = new EditorInfo();
        info.inputType = inputType;
        ime.onStartInput(info, false);
        ime.onStartInputView(info, false);
        idle(0);
        ime.spoken.clear();
        return ime;
    }

    /** Presses and releases a key with the given meta state. */
    public void press(int code, int meta) {
        long now = SystemClock.uptimeMillis();
        onKeyDown(code, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0, meta));
        idle(0);
        onKeyUp(code, new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0, meta));
        idle(0);
    }

    public void press(int code) {
        press(code, 0);
    }

    public void keys(int... codes) {
        for (int code : codes) {
            press(code, 0);
        }
    }

    /** Presses a key while a Shift key is held. */
    public void pressShifted(int code) {
        int shift = KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON;
        long now = SystemClock.uptimeMillis();
        onKeyDown(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, shift));
        press(code, shift);
        onKeyUp(KeyEvent.KEYCODE_SHIFT_LEFT, new KeyEvent(now, now, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0));
        idle(0);
    }

    /** Holds a key down for the given time, then releases it. */
    public void hold(int code, long millis) {
        long now = SystemClock.uptimeMillis();
        onKeyDown(code, new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        idle(millis);
        onKeyUp(code, new KeyEvent(now, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, code, 0));
        idle(0);
    }

    public void setting(int key, String value) {
        getSharedPreferences("ime_config_file", 0).edit().putString(getString(key), value).commit();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
