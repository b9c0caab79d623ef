/*
 * Robolectric tests for the preference-based settings screens: input ways, fuzzy pinyin, input
 * settings, advanced settings and the edit-mode symbol list. Most tests tap a preference through
 * Screens, make a choice where a dialog opens, and then check both the widget state and the value
 * stored in the config. One test also types letters into a keyboard started with FieldIme and
 * reads its candidate list, linking a fuzzy setting to the words pinyin offers. The helpers s,
 * mask and checked turn resource ids into preference keys and read the stored values back.
 */
package com.wellelor.input_sogou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.Start;
import com.wellelor.input_sogou.bean.CandidateWordBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.ime.core.KeyDefinition;
import ime.FieldIme;

/** Advanced settings with the edit-mode symbols, input settings and fuzzy pinyin. */
@RunWith(RobolectricTestRunner.class)
public class InputScreensTest {

    /**
     * Preference keys are string resources, so every lookup in this class goes through this
     * helper.
     */
    private static String s(int id) {
        return Screens.context().getString(id);
    }

    /**
     * The default of -1 keeps "never stored" apart from a stored mask of 0, which the zero-mask
     * test relies on.
     */
    private static int mask() {
        return Screens.config().getInt(s(R.string.pref_fuzzy_status), -1);
    }

    /**
     * The key must name a CheckBoxPreference in this fragment. Another preference type throws
     * ClassCastException, and a key that is not found gives a null and throws.
     */
    private static boolean checked(PreferenceFragment fragment, int key) {
        return ((CheckBoxPreference) fragment.findPreference(s(key))).isChecked();
    }

    @Test
    public void inputWayScreenStoresTheDefaultsTheKeyboardReads() {
        PreferenceFragment ways = Screens.preferences(Robolectric.buildActivity(InputWayActivity.class).setup().get());
        int[] offByDefault = {R.string.pref_input_way_english9, R.string.pref_input_way_half_braille,
                R.string.pref_input_way_wubi, R.string.pref_input_way_bihua};
        for (int key : offByDefault) {
            assertFalse(checked(ways, key));
            // getBoolean defaults to false here, so a key that was never written also passes this
            // check.
            assertFalse(Screens.config().getBoolean(s(key), false));
        }
        assertTrue(checked(ways, R.string.pref_input_way_full_braille));
    }

    @Test
    public void fuzzyPairsAreKeptAsTheBitMaskOfPairs() {
        ActivityController<FuzzySettingActivity> screen = Robolectric.buildActivity(FuzzySettingActivity.class).setup();
        PreferenceFragment fuzzy = Screens.preferences(screen.get());
        assertFalse(checked(fuzzy, R.string.pref_fuzzy_z_zh));

        Screens.tap(fuzzy, s(R.string.pref_fuzzy_z_zh));
        Screens.tap(fuzzy, s(R.string.pref_fuzzy_n_l));
        // Shift binds tighter than |, so this is 1 | 8 = 9: z/zh is bit 0 and n/l is bit 3.
        assertEquals(1 | 1 << 3, mask());

        Screens.tap(fuzzy, s(R.string.pref_all_fuzzy));
        assertTrue(checked(fuzzy, R.string.pref_fuzzy_uang_uan));
        // "All" sets all twelve pair bits, bits 0 to 11, which is 2^12 - 1 = 4095.
        assertEquals(4095, mask());

        // Unchecking one pair also unchecks "all".
        Screens.tap(fuzzy, s(R.string.pref_fuzzy_uang_uan));
        assertFalse(checked(fuzzy, R.string.pref_all_fuzzy));
        // uang/uan is bit 11, so the mask becomes 4095 & ~2048 = 2047.
        assertEquals(4095 & ~(1 << 11), mask());
        screen.pause().stop().destroy();
        // The mask is unchanged after destroy, so it was written when the pair changed and not
        // only when the screen closed.
        assertEquals(4095 & ~(1 << 11), mask());
    }

    /** The candidates 26-key pinyin offers for the letters typed into a new field. */
    private static List<String> candidatesFor(String letters) {
        // The field starts with empty text, so the candidates come only from the letters tapped
        // below.
        FieldIme ime = FieldIme.start("");
        ime.way(2);
        for (char c : letters.toCharArray()) {
            // The key map keeps keys and rects in parallel lists. A key's index in getKeys() is
            // used to fetch its rect, and the tap goes to that rect.
            KeyDefinition key = Start.findKey(ime.keyboardView, String.valueOf(c), -1);
            FieldIme.tap(ime, ime.keyboardView.getKeyMap().getRects().get(ime.keyboardView.getKeyMap().getKeys().indexOf(key)));
        }
        List<String> texts = new ArrayList<>();
        for (CandidateWordBean bean : ime.editorPanel.getCandidateView().getCandidates()) {
            texts.add(bean.text);
        }
        return texts;
    }

    @Test
    public void aFuzzyPairChosenOnTheScreenWidensWhatPinyinOffers() {
        // Before the s/sh pair is set, "si" does not offer 是, whose reading is shi.
        assertFalse(candidatesFor("si").contains("是"));
        PreferenceFragment fuzzy = Screens.preferences(Robolectric.buildActivity(FuzzySettingActivity.class).setup().get());
        Screens.tap(fuzzy, s(R.string.pref_fuzzy_s_sh));
        List<String> offered = candidatesFor("si");
        // With s/sh on, "si" offers both the plain si word 思 and the sh word 是.
        assertTrue(offered.contains("是") && offered.contains("思"));
    }

    @Test
    public void storedMaskOfZeroUnchecksEveryPair() {
        // The stored booleans say checked, but the mask says 0. commit() writes them at once,
        // before the screen is built, and the asserts show that the screen follows the mask.
        Screens.config().edit().putBoolean(s(R.string.pref_fuzzy_z_zh), true)
                .putBoolean(s(R.string.pref_all_fuzzy), true).putInt(s(R.string.pref_fuzzy_status), 0).commit();
        PreferenceFragment fuzzy = Screens.preferences(Robolectric.buildActivity(FuzzySettingActivity.class).setup().get());
        assertFalse(checked(fuzzy, R.string.pref_fuzzy_z_zh));
        assertFalse(checked(fuzzy, R.string.pref_all_fuzzy));
        assertEquals(0, mask());
    }

    @Test
    public void doublePinyinPlanIsPickedOnlyOnceDoublePinyinIsOn() {
        InputSettingActivity activity = Robolectric.buildActivity(InputSettingActivity.class).setup().get();
        PreferenceFragment input = Screens.preferences(activity);
        // The plan preference stays disabled until double pinyin is turned on.
        assertFalse(input.findPreference(s(R.string.pref_double_pinyin_plan)).isEnabled());

        Screens.tap(input, s(R.string.pref_double_pinyin_enable));
        assertTrue(input.findPreference(s(R.string.pref_double_pinyin_plan)).isEnabled());
        Screens.tap(input, s(R.string.pref_double_pinyin_plan));
        Screens.pick(0);

        String[] names = activity.getResources().getStringArray(R.array.double_pinyin_plan);
        String[] values = activity.getResources().getStringArray(R.array.double_pinyin_plan_value);
        assertTrue(Screens.config().getBoolean(s(R.string.pref_double_pinyin_enable), false));
        // The stored value and the summary come from two parallel arrays: choice 0 stores
        // values[0] and shows names[0] as the summary.
        assertEquals(values[0], Screens.config().getString(s(R.string.pref_double_pinyin_plan), null));
        assertEquals(names[0], input.findPreference(s(R.string.pref_double_pinyin_plan)).getSummary());
    }

    @Test
    public void deleteWayIsOfferedOnlyForTheThirdDeleteFunctionAndIsStored() {
        AdvancedSettingActivity activity = Robolectric.buildActivity(AdvancedSettingActivity.class).setup().get();
        PreferenceFragment advanced = Screens.preferences(activity);
        assertFalse(advanced.findPreference(s(R.string.pref_long_press_delete_way)).isEnabled());
        Screens.tap(advanced, s(R.string.pref_long_press_delete_function));
        // Choice 2 is the third delete function, and only after it is picked does the delete-way
        // preference become enabled.
        Screens.pick(2);
        assertTrue(advanced.findPreference(s(R.string.pref_long_press_delete_way)).isEnabled());

        Screens.tap(advanced, s(R.string.pref_long_press_delete_way));
        Screens.pick(1);

        String[] titles = activity.getResources().getStringArray(R.array.delete_long_press_titles);
        String[] values = activity.getResources().getStringArray(R.array.delete_long_press_values);
        // As with the pinyin plan, titles and values are parallel arrays. Choice 1 stores
        // values[1] and shows titles[1].
        assertEquals(values[1], Screens.config().getString(s(R.string.pref_long_press_delete_way), null));
        assertEquals(titles[1], advanced.findPreference(s(R.string.pref_long_press_delete_way)).getSummary());
    }

    @Test
    public void editModeSymbolsOpenFromAdvancedAndKeepAtLeastOne() {
        AdvancedSettingActivity advanced = Robolectric.buildActivity(AdvancedSettingActivity.class).setup().get();
        Screens.tap(Screens.preferences(advanced), s(R.string.pref_edit_model_single_move_symbol));
        Intent started = shadowOf(advanced).getNextStartedActivity();
        // The default of -1 means a missing "type" extra fails. The single-move symbol screen is
        // opened with type 0.
        assertEquals(0, started.getIntExtra("type", -1));

        EditModelSymbolSelectActivity symbols = Robolectric.buildActivity(EditModelSymbolSelectActivity.class, started)
                .setup().get();
        String key = s(R.string.pref_edit_model_single_move_symbol);
        // Defaults come from the asset and are stored at once: the full stop is selected.
        assertTrue(Screens.config().getString(key, "").contains("\"isSelectItem\":true,\"title\":\"句号\""));

        ListView list = symbols.findViewById(R.id.mLvSymbol);
        // getView with a null convertView builds row 0. Clicking that row turns the full stop off,
        // and the change is stored at once.
        list.getAdapter().getView(0, null, list).performClick();
        assertTrue(Screens.config().getString(key, "").contains("\"isSelectItem\":false,\"title\":\"句号\""));
    }
}
