/*
 * Drives the rotor, toolbar and combination-key settings screens under Robolectric and checks what
 * each one writes to the config file that Screens.config() opens. The rotor tests read the stored
 * rotor back as a JSON list of RotorBean through savedRotor(). The toolbar test reads each slot as
 * an integer under its preference key. The combination-key test follows the Intent from the list
 * screen into the capture screen and replays the capture screen's result back to the list. Dialog
 * rows are chosen through Screens.pick, which clicks the dialog shown last, so each pick must come
 * right after the tap that opened that dialog.
 */
package com.wellelor.input_sogou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.combinationkey.CombinationKeySettingActivity;
import com.wellelor.input_sogou.activity.combinationkey.NewCombinationKeyActivity;
import com.wellelor.input_sogou.bean.CombinationKeyBean;
import com.wellelor.input_sogou.bean.RotorBean;
import com.wellelor.input_sogou.utlis.JsonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import ime.RotorUtils;

/** Rotor items, toolbar slots and Ctrl combination keys. */
@RunWith(RobolectricTestRunner.class)
public class RotorToolbarKeysTest {

    /**
     * Resolves a string resource against the test application. Preference keys are resource
     * strings, so every config lookup in these tests goes through this helper.
     */
    private static String s(int id) {
        return Screens.context().getString(id);
    }

    /**
     * Collects item names in list order. With selectedOnly set, only beans whose isSelectItem is
     * true are kept, so names(beans, true) can be compared directly with savedRotor().
     */
    private static List<String> names(List<RotorBean> beans, boolean selectedOnly) {
        List<String> names = new ArrayList<>();
        for (RotorBean bean : beans) {
            if (!selectedOnly || bean.isSelectItem) names.add(bean.itemName);
        }
        return names;
    }

    private static List<String> savedRotor() {
        // Returns the name of every stored entry, unfiltered. The tests compare this with the
        // selected names only, so any unselected item in storage fails those checks.
        ArrayList<RotorBean> saved = JsonUtils.fromJsonString(Screens.config().getString(s(R.string.pref_rotor_setting), ""),
                new TypeToken<ArrayList<RotorBean>>() {});
        return names(saved, false);
    }

    /** Long press on a row, "move", then the target row and the way (0 before, 1 after, 2 swap). */
    private static void move(RotorSettingActivity rotor, int row, int target, int way) {
        ListView list = rotor.findViewById(R.id.mLvRotor);
        // Builds a fresh row view for the position so its long-click listener fires and opens the
        // item's action dialog. Row 0 of that dialog is move.
        list.getAdapter().getView(row, null, list).performLongClick();
        Screens.pick(0);
        // Each pick opens the next dialog and clicks the latest one, so the target pick must come
        // before the way pick.
        Screens.pick(target);
        Screens.pick(way);
    }

    @Test
    public void rotorItemsMoveBeforeAfterOrSwapAndAreSavedInListOrder() {
        // setup() runs create, start and resume, so the list is built and the default selection is
        // stored before the first assertion.
        RotorSettingActivity rotor = Robolectric.buildActivity(RotorSettingActivity.class).setup().get();
        // A new user gets the default selection, saved at once for the IME's rotor.
        assertEquals(names(rotor.rotorBeans, true), savedRotor());
        // The first three names are captured once, so the assertions below hold whatever the
        // default order is.
        String a = rotor.rotorBeans.get(0).itemName;
        String b = rotor.rotorBeans.get(1).itemName;
        String c = rotor.rotorBeans.get(2).itemName;

        // Targets are rows of the list without the moved item.
        move(rotor, 0, 1, 0);
        // From [a, b, c], removing a leaves [b, c]. Target row 1 is c, and way 0 puts a before it,
        // giving [b, a, c].
        assertEquals(java.util.Arrays.asList(b, a, c), names(rotor.rotorBeans, false).subList(0, 3));
        // Here b leaves row 0 of [b, a, c], and target row 1 of [a, c] is c. Way 2 swaps b and c
        // in place, giving [c, a, b].
        move(rotor, 0, 1, 2);
        assertEquals(java.util.Arrays.asList(c, a, b), names(rotor.rotorBeans, false).subList(0, 3));
        // Here c leaves row 0, and target row 0 of [a, b] is a. Way 1 puts c after it, giving [a,
        // c, b].
        move(rotor, 0, 0, 1);
        assertEquals(java.util.Arrays.asList(a, c, b), names(rotor.rotorBeans, false).subList(0, 3));
        // The stored rotor must follow the reordered list, so moves are persisted and not only
        // kept in memory.
        assertEquals(names(rotor.rotorBeans, true), savedRotor());
    }

    @Test
    public void lastSelectedRotorItemCannotBeUnchecked() {
        RotorSettingActivity rotor = Robolectric.buildActivity(RotorSettingActivity.class).setup().get();
        ListView list = rotor.findViewById(R.id.mLvRotor);
        for (int i = 0; i < rotor.rotorBeans.size(); i++) {
            // countSelectedItems is checked again on every pass, so the loop unchecks rows until
            // one is left and never clicks the last one itself.
            if (rotor.rotorBeans.get(i).isSelectItem && rotor.countSelectedItems() > 1) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        assertEquals(1, savedRotor().size());
        // Finds the list row of the one stored item by name, because list rows and stored entries
        // are indexed differently.
        int last = names(rotor.rotorBeans, false).indexOf(savedRotor().get(0));
        // Clicking the last selected row must be refused: the bean stays selected, storage is
        // unchanged and a toast states the rule.
        list.getAdapter().getView(last, null, list).performClick();
        assertTrue(rotor.rotorBeans.get(last).isSelectItem);
        assertEquals(1, savedRotor().size());
        assertEquals(s(R.string.must_select_at_least_one), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toolbarSlotsShowTheirDefaultsAndRestoreWritesThemBack() {
        ToolbarSettingActivity activity = Robolectric.buildActivity(ToolbarSettingActivity.class).setup().get();
        PreferenceFragment toolbar = Screens.preferences(activity);
        // The eight slot keys, paired by index with the values that a restore must write. The key
        // names are used as they stand.
        int[] keys = {R.string.pref_toolbar_one, R.string.pref_toolbar_two, R.string.pref_toolbar_three,
                R.string.pref_toolbar_four, R.string.pref_toolbar_five, R.string.pref_toolbar_six,
                R.string.pref_toolbar_sever, R.string.pref_toolbar_eight};
        int[] defaults = {19, 18, 5, 27, 0, 26, 17, 20};
        // Slot one's summary must equal the name of the default rotor entry whose value is 19,
        // which is also its restore default below.
        for (RotorBean bean : RotorUtils.loadDefaultRotorList(activity)) {
            if (bean.value == 19) {
                assertEquals(bean.itemName, toolbar.findPreference(s(keys[0])).getSummary());
            }
        }

        // Row 0 of the slot dialog is "not used" (-1).
        Screens.tap(toolbar, s(R.string.pref_toolbar_one));
        Screens.pick(0);
        // The read uses a fallback of 0, which proves that -1 was actually written rather than
        // left unset.
        assertEquals(-1, Screens.config().getInt(s(keys[0]), 0));
        assertEquals(s(R.string.nonuse), toolbar.findPreference(s(keys[0])).getSummary());

        // Restore asks for confirmation, so the defaults are written only when OK is pressed.
        Screens.tap(toolbar, s(R.string.pref_toolbar_restore));
        Screens.pressOk();
        for (int i = 0; i < keys.length; i++) {
            // The fallback of -2 is outside every expected value, so any slot left unwritten fails
            // the check.
            assertEquals(defaults[i], Screens.config().getInt(s(keys[i]), -2));
        }

        // The toolbar switch is turned off by writing the config file directly, and the slot
        // preferences must then become disabled.
        Screens.config().edit().putBoolean(s(R.string.pref_toolbar_enable), false).commit();
        assertFalse(toolbar.findPreference(s(keys[7])).isEnabled());
    }

    @Test
    public void ctrlKeyPressedOnANewCombinationIsListedWithItsFunction() {
        CombinationKeySettingActivity list = Robolectric.buildActivity(CombinationKeySettingActivity.class).setup().get();
        // Add starts the capture screen. Its Intent is reused both to build that screen and to
        // replay the result to the list.
        list.findViewById(R.id.mBtAdd).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();

        NewCombinationKeyActivity capture = Robolectric.buildActivity(NewCombinationKeyActivity.class, add).setup().get();
        // A Ctrl+B key-down goes straight to onKeyDown with META_CTRL_ON in its meta state. The
        // capture screen then shows a function dialog, and row 0 picks the first function.
        capture.onKeyDown(KeyEvent.KEYCODE_B,
                new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B, 0, KeyEvent.META_CTRL_ON));
        Screens.pick(0);
        // The capture screen finishes with result code 1001, the same code that is replayed to the
        // list screen below.
        assertEquals(1001, shadowOf(capture).getResultCode());
        assertTrue(capture.isFinishing());

        ArrayList<CombinationKeyBean> saved = JsonUtils.fromJsonString(
                Screens.config().getString(s(R.string.pref_costom_full_hardkey_combination_key), ""),
                new TypeToken<ArrayList<CombinationKeyBean>>() {});
        // Row 0 of the function dialog must map to the first default rotor entry, whose value
        // becomes rotorId. The second key is stored both as the text "B" and as the char 'b'.
        RotorBean first = RotorUtils.loadDefaultRotorList(list).get(0);
        assertEquals("B", saved.get(0).secondKey);
        assertEquals('b', saved.get(0).secondKeyCode);
        assertEquals(first.value, saved.get(0).rotorId);

        // After the result is replayed, the list screen must show the new combination at index 0.
        shadowOf(list).receiveResult(add, 1001, null);
        assertEquals("B", list.combinationKeys.get(0).secondKey);
    }
}
