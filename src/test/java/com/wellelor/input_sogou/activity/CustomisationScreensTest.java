/*
 * Robolectric tests that open three customisation screens, press their buttons and dialogs, then
 * check what ends up in the shared config from Screens.config(). Keyboard colours are stored as
 * single int entries, while quick-send keywords and custom phrases are stored as JSON lists that
 * the tests decode with JsonUtils and Gson TypeTokens. Steps must run in order: open the picker or
 * dialog, make a choice, then save or confirm. Only after that is the stored value there to read.
 */
package com.wellelor.input_sogou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.reflect.TypeToken;
import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.phrases.CustomPhrasesSettingActivity;
import com.wellelor.input_sogou.activity.phrases.NewPhrasesActivity;
import com.wellelor.input_sogou.bean.CustomPhrasesBean;
import com.wellelor.input_sogou.utlis.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

/** Keyboard colours, quick-send keywords, custom phrases. */
@RunWith(RobolectricTestRunner.class)
public class CustomisationScreensTest {

    @Test
    public void pickedKeyColourIsSavedForTheKeyboardAndResetRestoresTheDefault() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any click.
        CustomKeyboardColorActivity activity = Robolectric.buildActivity(CustomKeyboardColorActivity.class).setup().get();
        activity.findViewById(R.id.mBtSelect).performClick();
        Screens.pick(1); // key background
        ((ColorPickerView) activity.findViewById(R.id.cpv_color_picker_view)).setColor(0xFF0000FF, true);
        activity.findViewById(R.id.mBtSave).performClick();
        // The stored value is the exact ARGB int given to the picker. The default of 0 means a
        // missing key fails the assert instead of matching.
        assertEquals(0xFF0000FF, Screens.config().getInt("color_key_bg", 0));

        activity.findViewById(R.id.mBtInit).performClick();
        // Reset goes through a confirm dialog, and the stored colour is cleared only once OK is
        // pressed.
        Screens.pressOk();
        // Back to the default, which the keyboard reads as -1.
        assertEquals(-1, Screens.config().getInt("color_key_bg", -1));
    }

    @Test
    public void addedQuickSendKeywordGoesFirstAndKeepsItsIdMark() {
        CustomQuickSendActivity activity = Robolectric.buildActivity(CustomQuickSendActivity.class).setup().get();
        activity.findViewById(R.id.mBtAdd).performClick();
        ((EditText) Screens.dialog().findViewById(R.id.mEtContent)).setText("完成");
        ((CheckBox) Screens.dialog().findViewById(R.id.mCbId)).setChecked(true);
        Screens.pressOk();

        ArrayList<String> saved = JsonUtils.fromJsonString(Screens.config().getString("custom_quick_send_content", ""),
                new TypeToken<ArrayList<String>>() {});
        // With the id box checked, the keyword is stored with the "id::" prefix at index 0. This
        // pushes the earlier first entry "发送" down to index 1, and the list then holds 7 entries.
        assertEquals("id::完成", saved.get(0));
        assertEquals("发送", saved.get(1));
        assertEquals(7, saved.size());

        // The same keyword without the mark is already there.
        activity.findViewById(R.id.mBtAdd).performClick();
        ((EditText) Screens.dialog().findViewById(R.id.mEtContent)).setText("完成");
        Screens.pressOk();
        // The count stays at 7, so adding the plain keyword a second time adds no duplicate entry.
        assertEquals(7, JsonUtils.fromJsonString(Screens.config().getString("custom_quick_send_content", ""),
                new TypeToken<ArrayList<String>>() {}).size());
    }

    @Test
    public void newPhraseIsStoredUnderItsKeyAndItsKeyIsNotOfferedAgain() {
        ActivityController<CustomPhrasesSettingActivity> list =
                Robolectric.buildActivity(CustomPhrasesSettingActivity.class).setup();
        list.get().findViewById(R.id.mBtAdd).performClick();
        // The add button starts NewPhrasesActivity. The captured intent is used to build that
        // screen with the same extras here and again further down.
        Intent add = shadowOf(list.get()).getNextStartedActivity();

        NewPhrasesActivity phrase = Robolectric.buildActivity(NewPhrasesActivity.class, add).setup().get();
        ((EditText) phrase.findViewById(R.id.mEtContent)).setText("晚上好");
        phrase.findViewById(R.id.mBtKey).performClick();
        Screens.pick(1); // key "1"
        phrase.findViewById(R.id.mBtSave).performClick();
        assertTrue(phrase.isFinishing());

        ArrayList<CustomPhrasesBean> saved = JsonUtils.fromJsonString(
                Screens.config().getString(phrase.getString(R.string.pref_custom_phrases_setting), ""),
                new TypeToken<ArrayList<CustomPhrasesBean>>() {});
        // The entry is checked at index 0 of the stored list, so the new phrase is expected first.
        // Its key label, keycode and first content line all come from what was picked and typed
        // above.
        assertEquals("1", saved.get(0).key);
        assertEquals(8, saved.get(0).keyCode); // KEYCODE_1
        assertEquals("晚上好", saved.get(0).content.get(0));

        // Pausing and resuming the list screen is what makes it show the new phrase, so one entry
        // in phrases proves it reads the stored list again.
        list.pause().resume();
        assertEquals(1, list.get().phrases.size());
        NewPhrasesActivity next = Robolectric.buildActivity(NewPhrasesActivity.class, add).setup().get();
        // A second phrase screen built from the same intent must leave "1" out of keyLabels,
        // because that key is already taken.
        assertFalse(next.keyLabels.contains("1"));
    }
}
