/*
 * Robolectric tests for the settings hub MainSettingActivity. The hub first shows a consent dialog
 * whose result is stored as a boolean in its own preferences file. Refusing closes the hub, and
 * after agreeing, later hubs no longer build the dialog. The other tests store consent first, then
 * click every preference that carries an intent and check that each started screen stays open. One
 * test also checks that the colour style picked on the hub is what KeyboardLayoutConfig reads as
 * the keyboard theme.
 */
package com.wellelor.input_sogou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ime.core.KeyboardLayoutConfig;

@RunWith(RobolectricTestRunner.class)
public class MainSettingActivityTest {

    /**
     * The consent flag sits in a private preferences file named "auth_user_instruction", under the
     * same key. It reads false if it was never written.
     */
    private static boolean consented() {
        return Screens.context().getSharedPreferences("auth_user_instruction", Context.MODE_PRIVATE)
                .getBoolean("auth_user_instruction", false);
    }

    @Test
    public void consentDialogStaysUntilAgreedAndRefusingClosesTheHub() {
        MainSettingActivity refused = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        assertTrue(refused.instructionDialog.isShowing());
        refused.instructionDialog.findViewById(R.id.mBtRefused).performClick();
        assertTrue(refused.isFinishing());
        // Refusing finishes the hub and leaves the consent flag unset.
        assertFalse(consented());

        ActivityController<MainSettingActivity> hub = Robolectric.buildActivity(MainSettingActivity.class).setup();
        hub.get().instructionDialog.findViewById(R.id.mBtAgree).performClick();
        // Pending work posted by the agree click is run before the flag is read.
        Screens.idle();
        assertTrue(consented());
        // Once consent is stored, a new hub creates no dialog, so the field stays null.
        assertNull(Robolectric.buildActivity(MainSettingActivity.class).setup().get().instructionDialog);
    }

    @Test
    public void everySettingsScreenOpensFromTheHub() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard"); // the device has shared storage
        SharedPrefsUtils.putPreferenceValue(Screens.context(), "auth_user_instruction", "auth_user_instruction", true);
        MainSettingActivity hub = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        PreferenceFragment fragment = Screens.preferences(hub);
        List<Preference> entries = new ArrayList<>();
        // Nested groups are flattened, so entries inside categories are clicked as well, in the
        // order the screen shows them.
        collect(fragment.getPreferenceScreen(), entries);

        List<String> opened = new ArrayList<>();
        for (Preference entry : entries) {
            // Entries with no intent, such as group headers or value pickers, start no screen and
            // are skipped.
            if (entry.getIntent() == null) continue;
            entry.performClick(fragment.getPreferenceScreen());
            Intent started = shadowOf(hub).getNextStartedActivity();
            String screen = started.getComponent().getClassName();
            opened.add(screen.substring("com.wellelor.input_sogou.".length()));
            // The started class is built with the same intent, so its extras reach it. isFinishing
            // being false shows the screen did not close itself at launch, and the class name is
            // the failure message.
            Activity activity = Robolectric.buildActivity(Class.forName(screen).asSubclass(Activity.class), started)
                    .setup().get();
            assertFalse(screen, activity.isFinishing());
        }
        // This pins both the number and the order of the hub's screens: 21, in preference order.
        // Adding, removing or moving an intent entry changes this list.
        assertEquals(Arrays.asList("activity.ImeGuiderActivity", "activity.InputSettingActivity",
                "activity.InputWayActivity", "activity.FuzzySettingActivity", "activity.AdvancedSettingActivity",
                "activity.phrases.CustomPhrasesSettingActivity", "activity.CustomQuickSendActivity",
                "activity.dict.DictManagerActivity", "activity.dict.OnlineDictMainActivity",
                "activity.RotorSettingActivity", "activity.ToolbarSettingActivity",
                "activity.combinationkey.CombinationKeySettingActivity", "activity.CustomKeyboardColorActivity",
                "clip.ClipActivity", "activity.SpeechSettingActivity", "activity.voice.VoiceReplaceInputActivity",
                "activity.TtsSettingActivity", "activity.voice.VoiceSettingActivity",
                "activity.PermissionListActivity", "activity.BackupActivity", "activity.AboutActivity"), opened);
    }

    @Test
    public void colourStyleChosenOnTheHubIsTheKeyboardTheme() {
        SharedPrefsUtils.putPreferenceValue(Screens.context(), "auth_user_instruction", "auth_user_instruction", true);
        MainSettingActivity hub = Robolectric.buildActivity(MainSettingActivity.class).setup().get();
        Screens.tap(Screens.preferences(hub), hub.getString(R.string.pref_color_style_setting));
        Screens.pick(0);

        // Choice 0 stores the string "0", and isBlackTheme reports that value as the black theme.
        assertEquals("0", Screens.config().getString(hub.getString(R.string.pref_color_style_setting), null));
        assertTrue(KeyboardLayoutConfig.isBlackTheme(hub));
    }

    /**
     * Pre-order walk: each preference is added before the children of a group, so the result
     * follows screen order.
     */
    private static void collect(PreferenceGroup group, List<Preference> out) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            out.add(preference);
            if (preference instanceof PreferenceGroup) {
                collect((PreferenceGroup) preference, out);
            }
        }
    }
}
