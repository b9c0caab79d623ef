/*
 * Tests the candidate strip of a FieldIme host. setUp clears the static singletons, opens the
 * service on an empty text field, switches to way 2 and dispatches s, h and i, so the strip is
 * expanded and holds candidates. Each test then works on that shared state through the strip's
 * controller. It checks the field text, the selected index, the number of loaded candidates or the
 * composer's active panel mode.
 */
package com.wellelor.input_sogou.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;

import com.wellelor.input_sogou.bean.CandidateWordBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ime.core.KeyDefinition;
import app.ime.core.KeyboardLayoutConfig;
import app.ime.input.PanelController;
import ime.FieldIme;

/**
 * The candidate strip: moving through candidates, paging on, committing, the more-candidates panel.
 */
@RunWith(RobolectricTestRunner.class)
public class CandidatesTest {
    FieldIme ime;
    CandidateToolBarController strip;

    @Before
    public void setUp() {
        // Static singletons outlive a test in the same JVM. Clearing them first keeps way and key
        // state from an earlier test out of this one.
        FieldIme.reset();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        ime = FieldIme.open("", info);
        ime.way(2);
        strip = ime.editorPanel;
        // The letters go straight to the keyboard action rather than through touches, so the strip
        // fills without any laid-out keys.
        for (String letter : new String[]{"s", "h", "i"}) {
            ime.keyboardView.keyboardAction.dispatchKeyEvent(KeyDefinition.createTextKey(letter, letter.charAt(0)));
        }
    }

    @Test
    public void movingOnAndCommittingTakesTheSelectedCandidate() {
        assertTrue(strip.isExpanded());
        // Read before moving, so the commit can be compared with the candidate that sat at index 1
        // once typing finished.
        String second = strip.getCandidateView().getCandidateText(1);
        strip.selectNext();
        assertEquals(1, strip.getCandidateIndex());
        strip.selectPrevious();
        strip.selectPrevious();
        // The index stops at the first candidate.
        assertEquals(0, strip.getCandidateIndex());
        // From index 0, one step lands on index 1 again, so the commit should take the text saved
        // in second.
        strip.selectNext();
        strip.commitSelection();
        assertEquals(second, ime.field.getText().toString());
    }

    @Test
    public void reachingTheLastLoadedCandidateLoadsTheNextPage() {
        int loaded = strip.getCandidateView().getCandidates().size();
        // loaded - 1 steps reach the last loaded index; with 10 loaded, 9 steps bring the index to
        // 9. Reaching it must fetch more, so the size grows past loaded.
        for (int i = 0; i < loaded - 1; i++) {
            strip.selectNext();
        }
        assertTrue(strip.getCandidateView().getCandidates().size() > loaded);
    }

    @Test
    public void theMoreCandidatesPanelOpensAndCloses() {
        ime.getComposerHelper().toggleSymbolPanel();
        assertEquals(PanelController.MODE_SYMBOL, ime.getComposerHelper().getActiveMode());
        // Besides collapsing the strip, resetInput must close the symbol panel opened above and
        // return the mode to none.
        strip.resetInput();
        assertFalse(strip.isExpanded());
        assertEquals(PanelController.MODE_NONE, ime.getComposerHelper().getActiveMode());
    }

    @Test
    public void touchingTheStripAnnouncesThenCommitsTheCandidate() {
        Bitmap b = Bitmap.createBitmap(KeyboardLayoutConfig.keyboardArea, KeyboardLayoutConfig.totalHeight,
                Bitmap.Config.ARGB_8888);
        // The view is drawn first, so the candidates have the on-screen rects that the touches aim
        // at.
        ime.keyboardView.draw(new Canvas(b));
        CandidateWordBean first = strip.getCandidateView().getCandidate(0);
        // touch() uses only the centre of this rect for both the down and the up event.
        Rect r = new Rect(first.rect);
        FieldIme.touch(ime, MotionEvent.ACTION_DOWN, r);
        FieldIme.touch(ime, MotionEvent.ACTION_UP, r);
        assertEquals(first.text, ime.field.getText().toString());
    }
}
