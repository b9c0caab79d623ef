package ime;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.wellelor.input_sogou.service.ImeService;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.ime.core.ImeSettings;
import app.ime.core.KeyboardLayoutBuilder;
import app.ime.core.KeyboardLayoutConfig;
import app.ime.input.InputWaySwitcher;
import app.ime.input2.ImeEngineManager;

/**
 * Test host: ImeService with a text field as its editor, keeping what it was asked to speak.
 * The keyboard's top sits at screen y 1000, so y 300 lies above the keys and y 1200 on them.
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

    /** Created, with its keyboard, on a field holding the text with the cursor at its end. */
    public static FieldIme start(String text) {
        // These keep the first service they are given.
        ImeSettings.instance = null;
        KeyboardLayoutBuilder.instance = null;
        InputWaySwitcher.instance = null;
        FieldIme ime = Robolectric.buildService(FieldIme.class).create().get();
        ime.field = new EditText(ime);
        ime.field.setText(text);
        ime.field.setSelection(text.length());
        ime.connection = ime.field.onCreateInputConnection(new EditorInfo());
        ime.onCreateInputView();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        ime.onStartInput(info, false);
        KeyboardLayoutConfig.paddingTop = 0;
        KeyboardLayoutConfig.paddingBottom = 1000;
        KeyboardLayoutConfig.offsetY = 0;
        ime.spoken.clear();
        return ime;
    }

    /** Releases the speech engine and puts back the keyboard position start() set. */
    public static void stop() {
        ImeEngineManager.getInstance().release();
        KeyboardLayoutConfig.paddingTop = 0;
        KeyboardLayoutConfig.paddingBottom = 0;
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
