/*
 * Checks the path from braille dots to engine keys. keys() runs a dot string through
 * SegmentUtils.parseCandidates with the shared Lexicon and then buildTokens, and reduces the
 * tokens to key codes. codes() spells the expected letters as character codes. Three tests pin the
 * syllable rules as pairs of dots and letters. The last feeds the resulting codes into the input
 * engine, set to double pinyin plan 2, and checks its composing text and candidates.
 */
package com.wellelor.input_sogou.utlis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sohu.inputmethod.sdk.base.BaseCommons;
import com.sohu.inputmethod.sdk.base.BaseInterfaceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import app.ime.core.AssociateConfig;
import app.ime.core.KeyDefinition;
import app.ime.core.Lexicon;

/**
 * Braille typing: the dots typed (cells split where the dots stop ascending or at ';') become the
 * engine keys of double pinyin plan 2 through the Lexicon.
 */
@RunWith(RobolectricTestRunner.class)
public class SegmentUtilsTest {

    private static List<Integer> keys(String dots) {
        LinkedList<KeyDefinition> tokens = SegmentUtils.buildTokens(
                SegmentUtils.parseCandidates(new StringBuffer(dots), Lexicon.getInstance()));
        // buildTokens gives null when no cell matches. keys() passes that null on, so a test can
        // assertNull on it.
        if (tokens == null) {
            return null;
        }
        List<Integer> codes = new ArrayList<>();
        for (KeyDefinition key : tokens) {
            codes.add(key.getKeyCode());
        }
        return codes;
    }

    /**
     * Each char becomes its UTF-16 value, so "vi" gives [118, 105], the same form that keys()
     * collects from getKeyCode.
     */
    private static List<Integer> codes(String letters) {
        List<Integer> codes = new ArrayList<>();
        for (char c : letters.toCharArray()) {
            codes.add((int) c);
        }
        return codes;
    }

    /**
     * A separator word alone is a whole syllable, and with a final after it, it is only the
     * initial. ';' forces a split, so 34;35 gives zh as zhi ("vi") and then a alone ("oa").
     */
    @Test
    public void separatorWordsStandForTheirSyllableUnlessAFinalFollows() {
        assertEquals(codes("vi"), keys("34"));            // zh alone: zhi
        assertEquals(codes("vh"), keys("34236"));         // zh ang: zhang
        assertEquals(codes("vioa"), keys("34;35"));       // zh ; a: zhi a
        assertEquals(codes("ub"), keys("15612356"));      // sh ou: shou
    }

    /**
     * One leading cell reads as different initials depending on the word after it. 1245 is g
     * before 35 but j before 24, 13 is k before 236 but q before 1346, and 125 is h before 246 but
     * x before 15.
     */
    @Test
    public void sharedInitialsTurnToGkhBeforePrefixWords() {
        assertEquals(codes("ga"), keys("124535"));        // g a
        assertEquals(codes("ji"), keys("124524"));        // j i
        assertEquals(codes("kh"), keys("13236"));         // k ang
        assertEquals(codes("qd"), keys("131346"));        // q iang
        assertEquals(codes("hl"), keys("125246"));        // h ai
        assertEquals(codes("xx"), keys("12515"));         // x ie
    }

    /**
     * Cell 26 reads as o after 12 (b) but as e after 145 (d). A final with no initial takes two
     * keys, the zero-initial o plus its final, so 12456;1236 gives wan as "wj" and then an as
     * "oj".
     */
    @Test
    public void oeCellIsOAfterSpecialWordsAndAFinalAloneTakesTwoKeys() {
        assertEquals(codes("bo"), keys("1226"));          // b o
        assertEquals(codes("de"), keys("14526"));         // d e
        assertEquals(codes("oa"), keys("35"));            // a alone
        assertEquals(codes("wjoj"), keys("12456;1236"));  // wan an
        assertNull(keys("7"));                            // no such cell: nothing is typed
    }

    /**
     * The engine needs the application context. The IME mode and the double-input parameter "2"
     * are set before any input, so each code is read as a double pinyin key.
     */
    @Test
    public void brailleKeysGiveChineseCandidates() {
        BaseInterfaceImpl engine = AssociateConfig.getInstance(RuntimeEnvironment.getApplication()).getImpl();
        engine.setIMEMode(BaseCommons.IME_MODE.PY_QWERTY);
        engine.setCoreParameter(BaseCommons.CORE_SETTING_PARAM.CN_DOUBLE_INPUT, "2", BaseCommons.IME_MODE.PY_QWERTY);
        for (int code : keys("34236;1245356")) {          // zhang gen
            engine.handleInput(code);
        }
        engine.prepareFirstPageSuggestions();
        // The engine spells the four key codes out as full pinyin, with an apostrophe between the
        // two syllables.
        assertEquals("zhang'gen", engine.getComposing().toString());
        List<String> words = new ArrayList<>();
        for (CharSequence s : engine.getSuggestions(false)) {
            words.add(s.toString());
        }
        // containsAll ignores order and extra candidates. On failure the message prints the whole
        // list.
        assertTrue(words.toString(), words.containsAll(Arrays.asList("张", "章")));
    }
}
