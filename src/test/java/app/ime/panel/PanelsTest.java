/*
 * Drives each input-method panel end to end under Robolectric. A test calls start to build a
 * SpokenIme for one input way and field type, then opens a panel by a keyboard key code or a rotor
 * action. It draws the keyboard view into an off-screen bitmap and taps item rects. It then checks
 * the EditText's text and cursor, the announcements, and which PanelController slot is set or
 * cleared. Every helper reads the ime, field and panels fields that start assigns, so start must
 * run first in each test. idle drains the main looper so that posted work has landed before an
 * assertion.
 */
package app.ime.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.Start;
import com.wellelor.input_sogou.bean.CandidateWordBean;
import com.wellelor.input_sogou.bean.KeyboardSelectBean;
import com.wellelor.input_sogou.bean.UserDetailsBean;
import com.wellelor.input_sogou.clip.local.ClipRecordProvider;
import com.wellelor.input_sogou.service.ImeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ime.core.ImeSettings;
import app.ime.core.KeyDrawer;
import app.ime.core.KeyboardLayoutConfig;
import app.ime.core.UserSession;
import app.ime.input.InputWaySwitcher;
import app.ime.input.PanelController;
import ime.FieldIme;
import ime.RotorUtils;

/**
 * Each panel through ImeService, its keyboard view and PanelController: opened from its key or
 * rotor action, drawn, tapped, committing into a text field and returning to the keyboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelsTest {

    /** The service, with what it speaks kept. */
    public static class SpokenIme extends ImeService {
        /**
         * Every string passed to speak, in call order; tests clear it just before the action whose
         * announcement they check.
         */
        public final List<String> spoken = new ArrayList<>();

        @Override
        public void speak(String text) {
            spoken.add(text);
            // The service's own speech still runs, so recording adds to the behaviour without
            // replacing it.
            super.speak(text);
        }
    }

    /**
     * These three are null until start assigns them, and each helper below depends on at least one
     * of them.
     */
    SpokenIme ime;
    EditText field;
    PanelController panels;

    @Before
    public void setUp() {
        FieldIme.reset();
        // Registers the clip record provider under its authority so that content queries for clip
        // records resolve inside Robolectric. It runs before every test because setUp cannot tell
        // whether the clipboard test follows.
        Robolectric.setupContentProvider(ClipRecordProvider.class, ClipRecordProvider.AUTHORITY);
    }

    /**
     * The way is stored in the settings before Start.startInput, so the input starts in that way
     * rather than in whatever was stored before.
     */
    void start(int way, int inputType) {
        ime = Robolectric.buildService(SpokenIme.class).create().get();
        ImeSettings.getInstance(ime).setCurrentInputWay(way);
        field = Start.startInput(ime, inputType);
        // The editor's window has the focus, as on a device, so key events reach the field.
        field.getViewRootImpl().windowFocusChanged(true);
        idle();
        // Each slot of this controller (menuPanel, numberPanel, handwritingPanel and so on) is
        // non-null only while its panel is open, which is what the tests assert after each tap.
        panels = ime.getComposerHelper();
    }

    void start(int way) {
        start(way, InputType.TYPE_CLASS_TEXT);
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void draw() {
        // The bitmap takes the layout's full keyboard width and total height so that onDraw can
        // paint every key and panel item. The tests draw before they read any item rect.
        Bitmap bitmap = Bitmap.createBitmap(KeyboardLayoutConfig.keyboardArea, KeyboardLayoutConfig.totalHeight,
                Bitmap.Config.ARGB_8888);
        // onDraw is called directly, with no window layout pass.
        ime.keyboardView.onDraw(new Canvas(bitmap));
    }

    /** A finger put down on the rect's centre and lifted, as the keyboard view receives it. */
    void tap(Rect r) {
        FieldIme.tap(ime, r);
    }

    void tapKey(int code) {
        // Finds the key by code alone, since no label is given. The looper is drained afterwards
        // so the panel that the key opens is already in its slot when the test reads it.
        Start.tapKey(ime.keyboardView, Start.findKey(ime.keyboardView, null, code), 0);
        idle();
    }

    /**
     * Keys and rects are parallel lists: the rect at the index of the first key with this code is
     * returned. If no key matches, the test fails here instead of getting a null.
     */
    Rect rectOf(KeyDrawer page, int code) {
        for (int i = 0; i < page.getKeys().size(); i++) {
            if (page.getKeys().get(i).getKeyCode() == code) return page.getRects().get(i);
        }
        throw new AssertionError("no key " + code);
    }

    CandidateWordBean item(List<CandidateWordBean> items, String text) {
        for (CandidateWordBean bean : items) {
            // The first candidate whose text matches is used; on failure only the list's size is
            // reported, not its contents.
            if (text.equals(bean.text)) return bean;
        }
        throw new AssertionError("no item " + text + " in " + items.size());
    }

    void setting(int key, String value) {
        // commit writes synchronously, so the value is stored before the next line runs. Code that
        // has already read the setting must be told to reload, as loadCustomPhrases is in the
        // phrase test.
        ime.getSharedPreferences("ime_config_file", 0).edit().putString(ime.getString(key), value).commit();
    }

    @Test
    public void symbolKeyOpensSymbolsAPairPutsTheCursorInsideAndLockKeepsThePanel() {
        start(3);
        tapKey(1000);
        SymbolCandidateView symbols = panels.menuPanel;
        assertNotNull(symbols);
        draw();

        // The full-width pair is committed as one item, and the cursor is placed between its two
        // characters at index 1.
        tap(item(symbols.candidates, "（）").rect);
        assertEquals("（）", field.getText().toString());
        assertEquals(1, field.getSelectionStart());
        assertNull("unlocked, a symbol returns to the keyboard", panels.menuPanel);
        // The symbol just committed heads the space-separated recent list.
        assertTrue(ImeSettings.getInstance(ime).getRecentlySymbol().startsWith("（）"));

        tapKey(1000);
        symbols = panels.menuPanel;
        draw();
        // Left item 4 toggles the lock, and item 1 is tapped before the comma is looked up among
        // the candidates.
        tap(symbols.leftItems.get(4).rect);
        assertTrue(symbols.locked);
        tap(symbols.leftItems.get(1).rect);
        tap(item(symbols.candidates, "，").rect);
        // The comma is inserted at the cursor, which is still inside the pair.
        assertEquals("（，）", field.getText().toString());
        assertNotNull("locked, the panel stays", panels.menuPanel);
        // Left item 8 closes the panel even while it is locked.
        tap(symbols.leftItems.get(8).rect);
        assertNull(panels.menuPanel);
    }

    @Test
    public void symbolPagesTurnUntilTheEndsAndComeBackFromTheCache() {
        start(3);
        tapKey(1000);
        SymbolCandidateView symbols = panels.menuPanel;
        symbols.runAction(2);
        // pageStart and pageEnd bound the slice of candidates on the current page, and the loop
        // below treats pageEnd equal to size as the end. The first page must stop short of the
        // whole list, or there would be nothing to turn to.
        int size = symbols.candidates.size();
        int firstEnd = symbols.pageEnd;
        assertEquals(0, symbols.pageStart);
        assertTrue(firstEnd > 0 && firstEnd < size);

        ime.spoken.clear();
        // Action 5 on page 0 stays on page 0 and speaks only the already-first message.
        symbols.runAction(5);
        assertEquals(0, symbols.pageIndex);
        assertEquals(Arrays.asList(ime.getString(R.string.is_alread_fist)), ime.spoken);

        // Action 6 turns forward, and page 1 starts exactly where page 0 ended.
        symbols.runAction(6);
        assertEquals(1, symbols.pageIndex);
        assertEquals(firstEnd, symbols.pageStart);
        while (symbols.pageEnd < size) {
            symbols.runAction(6);
        }
        int lastPage = symbols.pageIndex;
        ime.spoken.clear();
        // A forward turn on the last page leaves the index unchanged and speaks the last-page
        // message.
        symbols.runAction(6);
        assertEquals(lastPage, symbols.pageIndex);
        assertEquals(Arrays.asList(ime.getString(R.string.is_alread_last_page)), ime.spoken);

        // Turning back lastPage times must give page 0 its original bounds again.
        for (int i = 0; i < lastPage; i++) {
            symbols.runAction(5);
        }
        assertEquals(0, symbols.pageStart);
        assertEquals(firstEnd, symbols.pageEnd);
    }

    @Test
    public void recentSymbolsPutTheLastFirstOnceAndKeepSixteen() {
        start(3);
        tapKey(1000);
        SymbolCandidateView symbols = panels.menuPanel;
        ImeSettings.getInstance(ime).setRecentlySymbol("a b c");
        // A symbol that is already listed moves to the front instead of being added twice: "a b c"
        // becomes "b a c".
        symbols.saveRecentSymbol("b");
        assertEquals("b a c", ImeSettings.getInstance(ime).getRecentlySymbol());

        // Twenty entries, s0 to s19. Saving x puts it first and keeps sixteen, so s0 to s14 follow
        // it and s15 onwards are dropped.
        StringBuilder many = new StringBuilder("s0");
        for (int i = 1; i < 20; i++) many.append(" s").append(i);
        ImeSettings.getInstance(ime).setRecentlySymbol(many.toString());
        symbols.saveRecentSymbol("x");
        String[] kept = ImeSettings.getInstance(ime).getRecentlySymbol().split(" ");
        assertEquals(16, kept.length);
        assertEquals("x", kept[0]);
        assertEquals("s14", kept[15]);
    }

    @Test
    public void emojiRotorActionOpensEmojiAndTheCommittedOneLeadsTheRecentList() {
        start(3);
        // Rotor action 27 opens the emoji panel in the handwritingPanel slot, with six tabs held
        // by the service and five bottom buttons on the panel.
        RotorUtils.executeAction(ime, 27, true);
        EmojiCandidateView emoji = panels.handwritingPanel;
        assertNotNull(emoji);
        assertEquals(6, ime.emojiTabs.size());
        assertEquals(5, emoji.bottomWords.size());
        draw();

        // The emoji is taken from tab 1, and the panel reopens on its recent list, where that
        // emoji must come first.
        tap(ime.emojiTabs.get(1).rect);
        assertEquals(1, emoji.currentTab);
        CandidateWordBean second = emoji.candidates.get(1);
        tap(second.rect);
        assertEquals(second.text, field.getText().toString());
        assertNull(panels.handwritingPanel);

        RotorUtils.executeAction(ime, 27, true);
        emoji = panels.handwritingPanel;
        draw();
        assertEquals("the recent tab shows it first", second.text, emoji.candidates.get(0).text);
        // Bottom button 0 locks the panel, and button 4 closes it at the end.
        tap(emoji.bottomWords.get(0).rect);
        assertTrue(emoji.locked);
        CandidateWordBean other = emoji.candidates.get(3);
        // Tapping the same emoji twice commits it twice, yet the recent string lists it only once,
        // ahead of the earlier emoji.
        tap(other.rect);
        tap(other.rect);
        assertEquals(second.text + other.text + other.text, field.getText().toString());
        assertNotNull("locked, the panel stays", panels.handwritingPanel);
        String recent = ImeSettings.getInstance(ime).getRecentlyEmoji();
        assertTrue(recent.indexOf(other.text) < recent.indexOf(second.text));
        assertEquals("listed once", recent.indexOf(other.text), recent.lastIndexOf(other.text));
        tap(emoji.bottomWords.get(4).rect);
        assertNull(panels.handwritingPanel);
    }

    @Test
    public void moreButtonOpensTheFullCandidateListAndACandidateIsCommitted() {
        start(2);
        // The taps on n and i do not drain the looper; the single idle after them does, before the
        // candidate bar is drawn.
        Start.tapKey(ime.keyboardView, Start.findKey(ime.keyboardView, "n", -1), 0);
        Start.tapKey(ime.keyboardView, Start.findKey(ime.keyboardView, "i", -1), 0);
        idle();
        draw();
        // The candidate view's tool rect opens the full candidate list as a CandidateBar2 in the
        // symbolPanel slot.
        tap(ime.editorPanel.getCandidateView().toolRect);
        CandidateBar2 more = panels.symbolPanel;
        assertNotNull(more);
        draw();

        CandidateWordBean first = more.candidates.get(0);
        String text = first.text;
        tap(first.rect);
        assertEquals(text, field.getText().toString());
        assertNull(panels.symbolPanel);
    }

    @Test
    public void rotorActionOpensTheSwitcherAndAWaySwitchesAndCloses() {
        start(3);
        // Rotor action 19 opens the keyboard switcher in the pinyinPanel slot.
        RotorUtils.executeAction(ime, 19, true);
        KeyboardSwitchView switcher = panels.pinyinPanel;
        assertNotNull(switcher);
        draw();
        KeyboardSelectBean py26 = null;
        // If several items had mode 2, the loop would keep the last one.
        for (KeyboardSelectBean bean : switcher.items) {
            if (bean.mode == 2) py26 = bean;
        }
        // Tapping the item sets the current way to 2 and closes the switcher in one step.
        tap(py26.touchRect);
        assertEquals(2, InputWaySwitcher.getInstance(ime).currentWay);
        assertNull(panels.pinyinPanel);
    }

    @Test
    public void numberKeyOpensTheNumberPadADigitIsTypedAndBackCloses() {
        start(3);
        // Key 1001 opens the number pad. On the pad's own layout, the key with code 8 types "1"
        // and code 1005 closes the pad.
        tapKey(1001);
        KeyPanel pad = panels.numberPanel;
        assertNotNull(pad);
        draw();
        tap(rectOf(pad.keyboard, 8));
        assertEquals("1", field.getText().toString());
        tap(rectOf(pad.keyboard, 1005));
        assertNull(panels.numberPanel);
    }

    @Test
    public void phraseKeyboardCommitsTheKeysPhraseAndThePhraseListCommitsFromItsPage() {
        start(3);
        // Two phrases stored as JSON: key a with key code 97 and key b with key code 98, each
        // holding one content string. loadCustomPhrases rereads them, because the preference write
        // alone does not reach the loaded settings.
        setting(R.string.pref_custom_phrases_setting,
                "[{\"key\":\"a\",\"keyCode\":97,\"content\":[\"see you soon\"]},"
                        + "{\"key\":\"b\",\"keyCode\":98,\"content\":[\"on my way\"]}]");
        ImeSettings.getInstance(ime).loadCustomPhrases();

        // Rotor action 22 opens the phrase keyboard in the englishPanel slot; tapping key 97
        // commits that key's phrase and closes the keyboard.
        RotorUtils.executeAction(ime, 22, true);
        CustomPhrasesPanel keyboard = panels.englishPanel;
        assertNotNull(keyboard);
        draw();
        tap(rectOf(keyboard.phraseView, 97));
        assertEquals("see you soon", field.getText().toString());
        assertNull(panels.englishPanel);

        // Rotor action 25 lists the phrases in a ClipboardPanel in the bihuaPanel slot. The chosen
        // phrase is appended directly after the text already present, with no separator.
        RotorUtils.executeAction(ime, 25, true);
        ClipboardPanel list = panels.bihuaPanel;
        assertNotNull(list);
        draw();
        tap(item(list.pageCandidates, "on my way").rect);
        assertEquals("see you soonon my way", field.getText().toString());
        assertNull(panels.bihuaPanel);
    }

    @Test
    public void passwordFieldGivesTheGestureKeyboardWhichTypesOpensSymbolsAndLeaves() {
        // With the password variation, the service sets the gesture keyboard in gestureHelper on
        // start and announces it.
        start(3, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        PasswordKeyboardPanel password = ime.keyboardView.gestureHelper;
        assertNotNull(password);
        assertTrue(ime.spoken.contains(ime.getString(R.string.password_keyboard)));
        draw();
        tap(rectOf(password.keyboard, 'q'));
        assertEquals("q", field.getText().toString());
        // On this keyboard, code 1000 opens the same symbols panel as the main keyboard, left item
        // 8 closes it, and code 1005 leaves the password keyboard.
        tap(rectOf(password.keyboard, 1000));
        assertNotNull(panels.menuPanel);
        tap(panels.menuPanel.leftItems.get(8).rect);
        assertNull(panels.menuPanel);
        tap(rectOf(password.keyboard, 1005));
        assertNull(ime.keyboardView.gestureHelper);
    }

    @Test
    public void clipboardPanelListsWhatWasCopiedAndCommitsIt() {
        start(3);
        ClipboardManager clipboard = (ClipboardManager) ime.getSystemService(Context.CLIPBOARD_SERVICE);
        // The same text copied twice in a row appears once, and the newest copy is listed first.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "first copy"));
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "second copy"));
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "second copy"));
        UserDetailsBean user = new UserDetailsBean();
        user.setPhone("100");
        user.setPasswd("secret");
        UserSession.saveUserDetails(ime, user);

        // Rotor action 24 opens the clipboard panel in the wubiPanel slot. localClips holds the
        // stored copies, and pageItems holds what the current page shows.
        RotorUtils.executeAction(ime, 24, true);
        ClipboardCandidateView clips = panels.wubiPanel;
        assertNotNull(clips);
        List<String> texts = new ArrayList<>();
        for (CandidateWordBean bean : clips.localClips) texts.add(bean.text);
        assertEquals(Arrays.asList("second copy", "first copy"), texts);
        draw();

        // Page item 1 is the older copy, so tapping it commits "first copy" and closes the panel.
        tap(clips.pageItems.get(1).rect);
        assertEquals("first copy", field.getText().toString());
        assertNull(panels.wubiPanel);
    }
}
