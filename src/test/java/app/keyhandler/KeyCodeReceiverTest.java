/*
 * Sends the key-injection receiver's broadcasts to a FieldIme started with a hardware keyboard and
 * checks each effect. A text extra is committed as given, and a key-code extra of the form
 * "action/code" reaches the editor connection as a KeyEvent. A setting change for hot_key stores a
 * boolean under Constants.HOT_KEY_PREF in the ime_config_file preferences. Each step calls
 * idleFor(0) after its broadcasts so the receiver has run before the assertion.
 */
package app.keyhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.InputConnectionWrapper;

import com.wellelor.input_sogou.recevier.KeyCodeReceiver;
import com.wellelor.input_sogou.utlis.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ime.FieldIme;

/**
 * The key injection receiver, reached by broadcast through its manifest entry: key codes go to the
 * editor's connection, text is committed, the hot-key setting is handed to the input method.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyCodeReceiverTest {

    @Test
    public void broadcastsTypeTextSendKeysAndSetTheHotKey() {
        FieldIme ime = FieldIme.startWithHardKeyboard(InputType.TYPE_CLASS_TEXT);
        final List<KeyEvent> sent = new ArrayList<>();
        // The connection is wrapped before any broadcast, so each sendKeyEvent is recorded and
        // still passed on to the real connection.
        ime.connection = new InputConnectionWrapper(ime.connection, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                sent.add(event);
                return super.sendKeyEvent(event);
            }
        };

        ime.sendBroadcast(new Intent(KeyCodeReceiver.ACTION_KEY_INJECTION)
                .putExtra(KeyCodeReceiver.EXTRA_TEXT_INFO, "你好"));
        FieldIme.idleFor(0);
        assertEquals("你好", ime.text());

        // The number before the slash becomes the event's action: 0 yields ACTION_DOWN and 1
        // yields ACTION_UP, as the assertions check.
        ime.sendBroadcast(new Intent(KeyCodeReceiver.ACTION_KEY_INJECTION)
                .putExtra(KeyCodeReceiver.EXTRA_KEY_CODE_INFO, "0/" + KeyEvent.KEYCODE_DPAD_LEFT));
        ime.sendBroadcast(new Intent(KeyCodeReceiver.ACTION_KEY_INJECTION)
                .putExtra(KeyCodeReceiver.EXTRA_KEY_CODE_INFO, "1/" + KeyEvent.KEYCODE_DPAD_LEFT));
        FieldIme.idleFor(0);
        assertEquals(2, sent.size());
        assertEquals(KeyEvent.ACTION_DOWN, sent.get(0).getAction());
        assertEquals(KeyEvent.ACTION_UP, sent.get(1).getAction());
        assertEquals(KeyEvent.KEYCODE_DPAD_LEFT, sent.get(1).getKeyCode());

        // The value arrives as the string "true" and is stored as a true boolean.
        ime.sendBroadcast(new Intent(KeyCodeReceiver.ACTION_SETTING_CHANGE)
                .putExtra(KeyCodeReceiver.EXTRA_SETTING_ITEM, "hot_key")
                .putExtra(KeyCodeReceiver.EXTRA_SETTING_VALUE, "true"));
        FieldIme.idleFor(0);
        assertTrue(ime.getSharedPreferences("ime_config_file", 0).getBoolean(Constants.HOT_KEY_PREF, false));
    }
}
