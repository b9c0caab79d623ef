/*
 * Drives the real ImeService through its whole lifecycle under Robolectric. Creating the service
 * registers it as the static instance, and starting input on a text field with way 3 brings up its
 * keyboard, whose speech list names the English 26-key way. One tapped key then reaches the field.
 * Finishing input and destroying the service clears the instance again.
 */
package com.wellelor.input_sogou.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import app.ime.core.ImeSettings;
import app.ime.core.KeyDefinition;

@RunWith(RobolectricTestRunner.class)
public class ImeServiceTest {

    @Test
    public void startSpeaksTheWayAndAKeyReachesTheFieldUntilInputFinishes() {
        ServiceController<ImeService> controller = Robolectric.buildService(ImeService.class).create();
        ImeService service = controller.get();
        assertSame(service, ImeService.getInstance());
        // Set before startInput, so the keyboard built for the field uses way 3.
        ImeSettings.getInstance(service).setCurrentInputWay(3);

        Start speech = new Start();
        EditText field = Start.startInput(service, InputType.TYPE_CLASS_TEXT);
        assertNotNull(service.keyboardView);
        assertTrue(String.join("|", speech.newSpeech()).contains(service.getString(R.string.title_input_way_english26)));

        // Code 97 is 'a'. The 500 ms idle runs the work queued on the main looper before the field
        // is read.
        KeyDefinition key = Start.findKey(service.keyboardView, null, 97);
        Start.tapKey(service.keyboardView, key, 0);
        Start.idle(500);
        assertEquals(key.getLabel(), field.getText().toString());

        service.onFinishInputView(true);
        service.onFinishInput();
        controller.destroy();
        // Destroy must drop the static instance, or getInstance would keep handing out a destroyed
        // service.
        assertNull(ImeService.getInstance());
    }
}
