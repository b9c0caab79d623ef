package com.wellelor.input_sogou.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.wellelor.input_sogou.bean.CandidateWordBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.ime.core.AssociateConfig;
import app.ime.core.ImeSettings;
import app.ime.core.KeyDefinition;
import app.ime.core.KeyboardLayoutConfig;
import app.ime.core.KeyboardLayoutBuilder;
import app.ime.input.CapsLockState;
import app.ime.input.ChineseEnglishMode;
import app.ime.input.InputWaySwitcher;
import app.ime.input.InputWaysTest;
import app.ime.input.PanelController;

/**
 * The candidate strip: moving through candidates, paging on, committing, the more-candidates panel.
 */
@RunWith(RobolectricTestRunner.class)
public class CandidatesTest {
    InputWaysTest.FieldIme ime;
    CandidateToolBarController strip;

    @Before
    public void setUp() {
        ImeSettings.instance = null;
        KeyboardLayoutBuilder.instance = null;
        InputWaySwitcher.instance = null;
        CapsLockState.instance = null;
        ChineseEnglishMode.mInstance = null;
        AssociateConfig.enabled = false;
        ime = Robolectric.buildService(InputWaysTest.FieldIme.class).create().get();
        ime.field = new EditText(ime);
        ime.connection = ime.field.onCreateInputConnection(new EditorInfo());
        ime.onCreateInputView();
        EditorInfo info = new EditorInfo();
        info.inputType = InputType.TYPE_CLASS_TEXT;
        ime.onStartInput(info, false);
        InputWaySwitcher.getInstance(ime).switchWay(2);
        shadowOf(Looper.getMainLooper()).idle();
        strip = ime.editorPanel;
        for (String letter : new String[]{"s", "h", "i"}) {
            ime.keyboardView.keyboardAction.dispatchKeyEvent(KeyDefinition.createTextKey(letter, letter.charAt(0)));
        }
    }

    @Test
    public void movingOnAndCommittingTakesTheSelectedCandidate() {
        assertTrue(strip.isExpanded());
        String second = strip.getCandidateView().getCandidateText(1);
        strip.selectNext();
        assertEquals(1, strip.getCandidateIndex());
        strip.selectPrevious();
        strip.selectPrevious();
        // The index stops at the first candidate.
        assertEquals(0, strip.getCandidateIndex());
        strip.selectNext();
        strip.commitSelection();
        assertEquals(second, ime.field.getText().toString());
    }

    @Test
    public void reachingTheLastLoadedCandidateLoadsTheNextPage() {
        int loaded = strip.getCandidateView().getCandidates().size();
        for (int i = 0; i < loaded - 1; i++) {
            strip.selectNext();
        }
        assertTrue(strip.getCandidateView().getCandidates().size() > loaded);
    }

    @Test
    public void theMoreCandidatesPanelOpensAndCloses() {
        ime.getComposerHelper().toggleSymbolPanel();
        assertEquals(PanelController.MODE_SYMBOL, ime.getComposerHelper().getActiveMode());
        strip.resetInput();
        assertFalse(strip.isExpanded());
        assertEquals(PanelController.MODE_NONE, ime.getComposerHelper().getActiveMode());
    }

    @Test
    public void touchingTheStripAnnouncesThenCommitsTheCandidate() {
        Bitmap b = Bitmap.createBitmap(KeyboardLayoutConfig.keyboardArea, KeyboardLayoutConfig.totalHeight,
                Bitmap.Config.ARGB_8888);
        ime.keyboardView.draw(new Canvas(b));
        CandidateWordBean first = strip.getCandidateView().getCandidate(0);
        Rect r = new Rect(first.rect);
        touch(MotionEvent.ACTION_DOWN, r);
        touch(MotionEvent.ACTION_UP, r);
        assertEquals(first.text, ime.field.getText().toString());
    }

    void touch(int action, Rect r) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, r.centerX(), r.centerY(), 0);
        ime.keyboardView.dispatchTouch(e);
        e.recycle();
    }
}
