/*
 * Builds every on-screen key layout of the input method. Each layout pairs a method that fills an
 * ordered list of KeyDefinition objects with a method that computes an ordered list of Rect
 * bounds. Both lists are built in the same order, hold the same number of entries, and go to a new
 * KeyDrawer. Rect sizes come from the static values in KeyboardLayoutConfig plus the static
 * topOffset, which getInstance recomputes, so getInstance has to run after those sizes change and
 * before pages are built. Key contents come from live service state at build time, such as the
 * input way, editor panel, input handler, caps state and the field's IME action, so a page must be
 * rebuilt to pick up changes. Finished pages are kept in public cache fields, some of them shared
 * by two layouts, and clearPages nulls all of them.
 */
package app.ime.core;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.wellelor.input_sogou.bean.CustomPhrasesBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ScreenUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.sohu.inputmethod.sdk.base.BaseCommons;

import java.util.ArrayList;
import java.util.LinkedList;

import app.ime.input.CapsLockState;
import app.ime.input.HalfBrailleMode;
import app.ime.input.KeyInputHandler;
import app.ime.input.InputWaySwitcher;

/**
 * 键盘布局构建器 - 负责构建所有键盘布局（Pinyin, QWERTY, T9 等）
 */
public class KeyboardLayoutBuilder {
    /**
     * Service whose state is read on every build: editorPanel, keyboardView.keyboardAction,
     * editorInfo, pendingAction and resources. It is fixed by the constructor, and a later
     * getInstance call with another service does not replace it.
     */
    public ImeService service;

    /**
     * Same text as the label of the separator keys that buildNumericKeys, buildLeftDotKeys and
     * buildNumberKeys create from a literal.
     */
    public static final String SEPARATOR = "分隔";

    /**
     * Lazily created shared builder. It is public and static, so any code can reset it to null to
     * force a new one on the next getInstance call.
     */
    public static KeyboardLayoutBuilder instance = null;

    // 页面缓存
    public KeyDrawer phonePage, englishPage, letterPage;
    /**
     * Cache slots, each overwritten with a fresh KeyDrawer by a build method. phonePage is written
     * by both buildQwertyPage and buildPinyinPage, t9Page by buildT9Page and buildPunctuationPage,
     * and numericPage by buildNumberPage and buildNumericPage, so a slot holds whichever of its
     * layouts was built last. symbolPage holds the English nine-key page and qwertyPage the
     * lowercase page.
     */
    public KeyDrawer qwertyPage, symbolPage, t9Page, numericPage, numPadPage;
    public KeyDrawer categoryPage;

    /**
     * Records the argument of the last buildNumericPage call: true for the left-dot key set, false
     * for the default numeric set. It stays null until that method first runs, and clearPages does
     * not reset it.
     */
    public Boolean numericMode;

    /**
     * The three switch labels are fixed in the constructor and are never reassigned.
     */
    public final String chineseLabel;
    public final String symbolLabel;
    public final String englishLabel;

    // 顶部偏移
    public static int topOffset;

    /**
     * 构造函数。
     * @param x ImeService 实例
     */
    public KeyboardLayoutBuilder(ImeService x) {
        chineseLabel = "中";
        symbolLabel = "符";
        englishLabel = "英";
        // Stores only the service; no page is built here, so every cache field starts as null.
        service = x;
    }

    /**
     * 获取 KeyboardLayoutBuilder 的单例实例。
     * 如果实例不存在，则创建新的实例。
     * @param x ImeService 实例
     * @return KeyboardLayoutBuilder 的单例实例
     */
    public static KeyboardLayoutBuilder getInstance(ImeService x) {
        // The instance is created once. Later calls keep the first service and ignore their
        // argument.
        if (instance == null) {
            instance = new KeyboardLayoutBuilder(x);
        }
        // Recomputed on every call, even when the instance already exists, so calling getInstance
        // after KeyboardLayoutConfig changes refreshes the vertical start that most pages use. For
        // example, offsetY 20 and candidateHeight 100 give topOffset 120.
        topOffset = KeyboardLayoutConfig.offsetY + KeyboardLayoutConfig.candidateHeight;
        return instance;
    }

    /**
     * 构建数字小键盘页面。
     * 包含数字、运算符号、小数点、删除、回车、空格和返回键。
     * @return 数字小键盘的 KeyboardPage 对象
     */
    public KeyDrawer buildNumPadPage() {
        // Five columns of four rows. Rects are added column by column, top to bottom, so
        // buildCalcKeys must list its 20 keys in the same column order.
        numPadPage = new KeyDrawer();
        LinkedList<KeyDefinition> btns = buildCalcKeys();
        LinkedList<Rect> rects = numPadPage.getRects();
        // Base width is one fifth of the usable area. Column 0 is 0.75 of it, the three middle
        // columns share what remains after column 0 and one base width, and the last column fills
        // to the right edge. Each row is a quarter of the keyboard height minus the top and bottom
        // offsets.
        int keyboardLandscapeKeyWidth = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / 5;
        int keyboardLandscapeKeyHeight = (KeyboardLayoutConfig.keyboardHeight - KeyboardLayoutConfig.offsetY * 2) / 4;
        // Column 0 starts at keyGap, and its row i spans topOffset + i*height to topOffset +
        // (i+1)*height.
        for (int i = 0; i < 4; i++) {
            rects.add(new Rect(KeyboardLayoutConfig.keyGap, topOffset + keyboardLandscapeKeyHeight * i, (int) (keyboardLandscapeKeyWidth * 0.75 + KeyboardLayoutConfig.keyGap), topOffset + keyboardLandscapeKeyHeight * (i + 1)));
        }
        // Example: keyboardArea 1000 and keyGap 10 give a base width of 980/5 = 196. Column 0 ends
        // at (int)(147 + 10) = 157, and smallFn = (int)((1000 - 20 - 196 - 147) / 3.0) = 212.
        int smallFn = (int) ((KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2 - keyboardLandscapeKeyWidth - keyboardLandscapeKeyWidth * 0.75) / 3.0);
        // The first column 1 rect starts at the right edge of rects.get(0). Every column 0 rect
        // shares that right edge, so the top one is enough.
        Rect lastRect = rects.get(0);
        for (int i = 0; i < 4; i++) {
            rects.add(new Rect(lastRect.right, topOffset + keyboardLandscapeKeyHeight * i, smallFn + lastRect.right, topOffset + keyboardLandscapeKeyHeight * (i + 1)));
        }
        // Each later column starts at the right edge of the previous column's last rect. With the
        // numbers above, the middle columns span 157–369, 369–581 and 581–793.
        lastRect = rects.getLast();
        for (int i = 0; i < 4; i++) {
            rects.add(new Rect(lastRect.right, topOffset + keyboardLandscapeKeyHeight * i, smallFn + lastRect.right, topOffset + keyboardLandscapeKeyHeight * (i + 1)));
        }
        lastRect = rects.getLast();
        for (int i = 0; i < 4; i++) {
            rects.add(new Rect(lastRect.right, topOffset + keyboardLandscapeKeyHeight * i, smallFn + lastRect.right, topOffset + keyboardLandscapeKeyHeight * (i + 1)));
        }
        lastRect = rects.getLast();
        // This is the width that brings the last column to keyboardArea - keyGap. In the example,
        // 990 - 793 = 197, so column 4 spans 793–990.
        int lastRectRight = KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap - lastRect.right;
        for (int i = 0; i < 4; i++) {
            rects.add(new Rect(lastRect.right, topOffset + keyboardLandscapeKeyHeight * i, lastRectRight + lastRect.right, topOffset + keyboardLandscapeKeyHeight * (i + 1)));
        }

        // The key list is set before the rects here, while the other pages set rects first. The
        // rect list is the page's own list from getRects().
        numPadPage.setKeys(btns);
        numPadPage.setRects(rects);
        return numPadPage;
    }

    /**
     * Forty-five keys in five rows of 10, 10, 9, 9 and 7, matching the rects of buildQwertyPage.
     * shouldCaps changes only the letter labels and the caps-key text; each letter's code stays
     * the lowercase char.
     */
    public LinkedList<KeyDefinition> buildQwertyKeys(boolean shouldCaps) {
        LinkedList<KeyDefinition> btns = new LinkedList<>();

        // Android KeyEvent digit codes: KEYCODE_0 is 7 and KEYCODE_1 to KEYCODE_9 are 8 to 16.
        // That is why "0" comes last with code 7.
        btns.add(KeyDefinition.createTextKey("1", 8));
        btns.add(KeyDefinition.createTextKey("2", 9));
        btns.add(KeyDefinition.createTextKey("3", 10));
        btns.add(KeyDefinition.createTextKey("4", 11));
        btns.add(KeyDefinition.createTextKey("5", 12));
        btns.add(KeyDefinition.createTextKey("6", 13));
        btns.add(KeyDefinition.createTextKey("7", 14));
        btns.add(KeyDefinition.createTextKey("8", 15));
        btns.add(KeyDefinition.createTextKey("9", 16));
        btns.add(KeyDefinition.createTextKey("0", 7));

        // Line 1: Q W E R T Y U I O P
        btns.add(KeyDefinition.createKey(shouldCaps ? "Q" : "q", 'q', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "W" : "w", 'w', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "E" : "e", 'e', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "R" : "r", 'r', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "T" : "t", 't', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "Y" : "y", 'y', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "U" : "u", 'u', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "I" : "i", 'i', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "O" : "o", 'o', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "P" : "p", 'p', true));

        // Line 2: A S D F G H J K L
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "A" : "a", 'a'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "S" : "s", 's'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "D" : "d", 'd'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "F" : "f", 'f'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "G" : "g", 'g'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "H" : "h", 'h'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "J" : "j", 'j'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "K" : "k", 'k'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "L" : "l", 'l'));

        // Line 3: 大小写 Z X C V B N M 删除
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "小写" : "大写", 1003));
        // The caps key just before this one shows "小写" while capitals are shown and "大写"
        // otherwise. It uses code 1003 either way.
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "Z" : "z", 'z'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "X" : "x", 'x'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "C" : "c", 'c'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "V" : "v", 'v'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "B" : "b", 'b'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "N" : "n", 'n'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "M" : "m", 'm'));
        // KEYCODE_DEL
        btns.add(KeyDefinition.createTextKey("删除", 67));

        // Line 4: 数字 符号 @ 空格 . Enter 返回
        btns.add(KeyDefinition.createTextKey(("数字"), 1001));
        btns.add(KeyDefinition.createKeyWithHint(("符号"), "符号", 1000));

        // "@" and the "." below share code 10082, so the code alone does not tell these two keys
        // apart.
        btns.add(KeyDefinition.createTextKey("@", 10082));

        btns.add(KeyDefinition.createKeyWithHint(("空格"), "空格", 62));
        btns.add(KeyDefinition.createTextKey(".", 10082));
        // Label, hint and code are evaluated once, here. The enter key keeps the input way, panel
        // and editor action that were current at build time until the page is rebuilt.
        btns.add(KeyDefinition.createKeyWithHint(getEnterLabel(), getEnterHint(), getEnterKeyCode()));
        btns.add(KeyDefinition.createTextKey(("返回"), 1005));

        return btns;
    }

    /**
     * Stores its result in phonePage, the same slot used by buildPinyinPage, and leaves qwertyPage
     * untouched.
     */
    public KeyDrawer buildQwertyPage(boolean isCaps) {
        LinkedList<KeyDefinition> btns = buildQwertyKeys(isCaps);
        KeyDrawer page = phonePage = new KeyDrawer();
        LinkedList<Rect> rects = page.getRects();

        // Ten base widths span the usable area. Every row is a quarter of the keyboard height
        // minus the two offsets, even though this page has five rows.
        int keyboardLandscapeKeyWidth = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / 10;
        int keyboardLandscapeKeyHeight = (KeyboardLayoutConfig.keyboardHeight - KeyboardLayoutConfig.offsetY * 2) / 4;

        // Line 1: 10 buttons
        rects.add(new Rect(KeyboardLayoutConfig.keyGap, KeyboardLayoutConfig.candidateHeight - keyboardLandscapeKeyHeight,
                KeyboardLayoutConfig.keyGap + keyboardLandscapeKeyWidth, KeyboardLayoutConfig.candidateHeight));
        // The digit row sits directly above candidateHeight (top = candidateHeight - height), not
        // at topOffset. Each later row starts at the previous row's bottom.
        for (int i = 0; i < 9; i++) {
            Rect lastRect = rects.getLast();
            rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }

        // Line 2: 10 buttons
        rects.add(new Rect(KeyboardLayoutConfig.keyGap, rects.getLast().bottom, KeyboardLayoutConfig.keyGap + keyboardLandscapeKeyWidth, rects.getLast().bottom + keyboardLandscapeKeyHeight));
        for (int i = 0; i < 9; i++) {
            Rect lastRect = rects.getLast();
            rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }

        // Line 3: 9 buttons with offset
        rects.add(new Rect(KeyboardLayoutConfig.keyGap + keyboardLandscapeKeyWidth / 2, rects.getLast().bottom, keyboardLandscapeKeyWidth / 2 + keyboardLandscapeKeyWidth + KeyboardLayoutConfig.keyGap, rects.getLast().bottom + keyboardLandscapeKeyHeight));
        // Row 3 is shifted right by half a key width and holds nine keys, so it ends half a key
        // short of the right edge.
        for (int i = 0; i < 8; i++) {
            Rect lastRect = rects.getLast();
            rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }

        // Line 4: Caps + 7 letters + Del = 9 buttons
        rects.add(new Rect(KeyboardLayoutConfig.keyGap, rects.getLast().bottom, (int) (keyboardLandscapeKeyWidth * 1.5) + KeyboardLayoutConfig.keyGap, rects.getLast().bottom + keyboardLandscapeKeyHeight));
        for (int i = 0; i < 7; i++) {
            Rect lastRect = rects.getLast();
            rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }
        // The delete key is 1.5 widths, matching the caps key. Row 4 therefore spans 1.5 + 7 + 1.5
        // = 10 widths. With width 98 and gap 10, caps spans 10–157, the letters 157–843 and delete
        // 843–990.
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 1.5), rects.getLast().bottom));

        // Line 5: 数字, 符号, @, 空格, ., Enter, 返回
        Rect lastRect = rects.getLast();
        // lastRect is the delete key. Row 5 ends at its right edge, so the bottom row lines up
        // with the row above whatever truncation happened.
        rects.add(new Rect(KeyboardLayoutConfig.keyGap, lastRect.bottom, (int) (keyboardLandscapeKeyWidth * 1.5 + KeyboardLayoutConfig.keyGap), lastRect.bottom + keyboardLandscapeKeyHeight));
        // Widths 1.5, 1.2, 0.9, 2.8, 0.9 and 1.2 add up to 8.5. With width 98 and gap 10 the edges
        // fall at 157, 274, 362, 636, 724 and 841.
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 1.2), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 0.9), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 2.8), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 0.9), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 1.2), rects.getLast().bottom));
        // The last key runs from 841 to the delete key's right edge at 990, which is about 1.5
        // widths.
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, lastRect.right, rects.getLast().bottom));

        // 按区域数量逐一写回按键
        for (int i = 0; i < rects.size(); i++) {
            // Reads and writes back the key at each rect index, leaving the order unchanged. The
            // key list must have at least as many entries as there are rects, or LinkedList.get
            // throws IndexOutOfBoundsException.
            KeyDefinition key = btns.get(i);
            btns.set(i, key);
        }

        // The rects list came from page.getRects(), so this passes the page its own list back, now
        // filled.
        page.setRects(rects);
        page.setKeys(btns);
        return page;
    }

    /**
     * Sixteen keys in four rows of four, matching buildNumericPage's grid: dot keys and delete,
     * combined dot keys and enter, then 456, 空半方, a separator or symbol key and 数字, and finally
     * the space row. The dot keys carry codes 49 to 55 in order.
     */
    public LinkedList<KeyDefinition> buildNumericKeys() {
        LinkedList<KeyDefinition> btns = new LinkedList<>();

        // 数字盘 - Line 1
        btns.add(KeyDefinition.createKeyWithHint(("4"), ("四点"), 49)); // 4
        btns.add(KeyDefinition.createKeyWithHint(("5"), ("五点"), 50)); // 5
        btns.add(KeyDefinition.createKeyWithHint(("6"), ("六点"), 51)); // 6
        // Delete uses createKeyWithFlags, unlike the hint keys around it.
        btns.add(KeyDefinition.createKeyWithFlags("删除", 67, true, false)); // Delete

        btns.add(KeyDefinition.createKeyWithHint(("45"), ("四五点"), 52)); // 45
        btns.add(KeyDefinition.createKeyWithHint(("46"), ("四六点"), 53)); // 46
        btns.add(KeyDefinition.createKeyWithHint(("56"), ("五六点"), 54)); // 56
        btns.add(KeyDefinition.createKeyWithHint(getEnterLabel(), getEnterHint(), getEnterKeyCode()));

        btns.add(KeyDefinition.createKeyWithHint(("456"), ("四五六点"), 55)); // 456
        btns.add(KeyDefinition.createTextKey(("空半方"), 2002)); // 空半方

        // 半方点字模式下有缓存内容时显示分隔键
        boolean safeEnabled = false;

        // The separator key is only offered when the active handler is a HalfBrailleMode with a
        // nonzero buffered count. Any other handler keeps the 符 symbol key.
        KeyInputHandler inputHandler = service.keyboardView.keyboardAction;
        boolean b = inputHandler instanceof HalfBrailleMode;
        if (b) {
            HalfBrailleMode halfBrailleMode = (HalfBrailleMode) inputHandler;
            int count = halfBrailleMode.getBufferedCount();
            if (count != 0) {
                safeEnabled = true;
            }
        }
        // Both branches add exactly one key, so the list length stays 16 whichever key is chosen.
        if (safeEnabled) {
            btns.add(KeyDefinition.createKeyWithHint("分隔", "分隔", 2000));
        } else {
            btns.add(KeyDefinition.createKeyWithHint(("符"), ("符号"), 1000));
        }

        btns.add(KeyDefinition.createTextKey(("数字"), 1001));

        // 中间行：前导、空格、后随
        if (isCursorMode() && service.editorPanel.isActive()) {
            // Cursor mode (pendingAction == 1) replaces the keys on each side of space with left
            // and right moves, but only while the editor panel is active. Otherwise full-width
            // punctuation appears.
            btns.add(KeyDefinition.createKeyWithHint(("前"), ("左移"), 11000));
        } else {
            btns.add(KeyDefinition.createTextKey("，", 10082));
        }

        btns.add(KeyDefinition.createTextKey(("空格"), 62));

        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint(("后"), ("右移"), 11001));
        } else {
            btns.add(KeyDefinition.createTextKey("。", 10082));
        }

        // Code 1002 with hint 英文 is the same 中 key used in the other layouts.
        btns.add(KeyDefinition.createKeyWithHint(("中"), ("英文"), 1002));

        return btns;
    }

    /**
     * 构建数字键盘页面。
     * @return 数字键盘的 KeyboardPage 对象
     */
    public KeyDrawer buildNumberPage() {
        // Uses the buildNumberKeys set and writes numericPage, the slot that buildNumericPage also
        // fills.
        numericPage = new KeyDrawer();

        // Four equal columns. For example, keyboardArea 1000 and keyGap 10 give 980/4 = 245, so
        // the columns span 10–255, 255–500, 500–745 and 745–990.
        int keyboardLandscapeKeyWidth = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / 4;
        int keyboardLandscapeKeyHeight = (KeyboardLayoutConfig.keyboardHeight - KeyboardLayoutConfig.offsetY * 2) / 4;

        LinkedList<KeyDefinition> btns = buildNumberKeys();
        LinkedList<Rect> rects = numericPage.getRects();
        // Rects are added row by row, left to right, so key i lands in row i/4 and column i%4.
        for (int i = 0; i < 4; i++) {
            rects.add(new Rect(KeyboardLayoutConfig.keyGap, keyboardLandscapeKeyHeight * i + topOffset, keyboardLandscapeKeyWidth + KeyboardLayoutConfig.keyGap, keyboardLandscapeKeyHeight * (i + 1) + topOffset));
            for (int j = 0; j < 3; j++) {
                Rect lastRect = rects.getLast();
                rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
            }
        }

        // Leaves every key where it is. The key list needs at least 16 entries, which
        // buildNumberKeys provides.
        for (int i = 0; i < rects.size(); i++) {
            btns.set(i, btns.get(i));
        }
        numericPage.setRects(rects);
        numericPage.setKeys(btns);
        return numericPage;
    }

    /**
     * 构建 T9 九键键盘的按键列表。
     * 包括中文/符号/英文切换、分词、退格、回车等功能键。
     * @return T9 九键键盘的 KeyDefinition 列表
     */
    public LinkedList<KeyDefinition> buildT9Keys() {
        // Twenty-one keys: five punctuation keys for the left column, then a 4×4 grid of
        // letter-group keys, delete, enter, clear and the space row, matching the 21 rects of
        // buildT9Page.
        LinkedList<KeyDefinition> btns = new LinkedList<>();

        // 符号列
        btns.add(KeyDefinition.createKeyWithFlags("，", 10082, true, true));
        // The four full-width marks use flags true/true, but "~" uses true/false.
        btns.add(KeyDefinition.createKeyWithFlags("。", 10082, true, true));
        btns.add(KeyDefinition.createKeyWithFlags("？", 10082, true, true));
        btns.add(KeyDefinition.createKeyWithFlags("！", 10082, true, true));
        btns.add(KeyDefinition.createKeyWithFlags("~", 10082, true, false));

        // Line 1
        if (service.editorPanel.isActive()) {
            // With the editor panel active the key shows only "分词". Otherwise it shows digit "1"
            // with 分词 as its symbol. Both use code 39.
            btns.add(KeyDefinition.createKeyWithFlags(("分词"), 39, false, false));
        } else {
            btns.add(KeyDefinition.createSymbolWithFlags(("1"), ("分词"), 39, false, false));
        }
        // Letter-group codes come from the SDK's BaseCommons.KEYCODE_PY9 values, not from Android
        // KeyEvent.
        btns.add(KeyDefinition.createSymbolWithFlags("2", "ABC",
                BaseCommons.KEYCODE_PY9.PY9_ABC.realValue, false, false));
        btns.add(KeyDefinition.createSymbolWithFlags("3", "DEF",
                BaseCommons.KEYCODE_PY9.PY9_DEF.realValue, false, false));
        btns.add(KeyDefinition.createTextKey(("删除"), 67));

        // Line 2
        btns.add(KeyDefinition.createSymbolKey("4", "GHI", BaseCommons.KEYCODE_PY9.PY9_GHI.realValue));
        btns.add(KeyDefinition.createSymbolKey("5", "JKL", BaseCommons.KEYCODE_PY9.PY9_JKL.realValue));
        btns.add(KeyDefinition.createSymbolKey("6", "MNO", BaseCommons.KEYCODE_PY9.PY9_MNO.realValue));
        // Enter closes grid row 2, at the same position that delete holds in row 1.
        btns.add(KeyDefinition.createKeyWithHint(getEnterLabel(), getEnterHint(), getEnterKeyCode()));

        // Line 3
        btns.add(KeyDefinition.createSymbolKey("7", "PQRS", BaseCommons.KEYCODE_PY9.PY9_PQRS.realValue));
        btns.add(KeyDefinition.createSymbolKey("8", "TUV", BaseCommons.KEYCODE_PY9.PY9_TUV.realValue));
        btns.add(KeyDefinition.createSymbolKey("9", "WXYZ", BaseCommons.KEYCODE_PY9.PY9_WXYZ.realValue));
        // The clear key uses 2104 here, while buildNumberKeys uses 1007 for the key with the same
        // label.
        btns.add(KeyDefinition.createKeyWithHint(("清空"), ("清空候选"), 2104));

        // Line 4 - 前导、空格、后随
        if (isCursorMode() && service.editorPanel.isActive()) {
            // Outside cursor mode the left and right slots become the 中 switch and the 符 switch,
            // not punctuation as in the letter layouts.
            btns.add(KeyDefinition.createKeyWithHint(("前"), ("左移"), 11000));
        } else {
            btns.add(KeyDefinition.createKeyWithHint(("中"), ("英文"), 1002));
        }

        btns.add(KeyDefinition.createTextKey(("空格"), 62));

        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint(("后"), ("右移"), 11001));
        } else {
            btns.add(KeyDefinition.createKeyWithHint(("符"), ("符号"), 1000));
        }

        btns.add(KeyDefinition.createTextKey(("数字"), 1001));

        return btns;
    }

    /**
     * 构建 T9 九键页面。
     * @return T9 九键页面的 KeyboardPage 对象
     */
    public KeyDrawer buildT9Page() {
        // The left column takes the first five rects and the 4×4 grid the next sixteen, so the key
        // list must start with its five column keys.
        t9Page = new KeyDrawer();

        int fullHeight = KeyboardLayoutConfig.screenHeight;
        int keyboardHeight = KeyboardLayoutConfig.keyboardHeight;

        LinkedList<KeyDefinition> btns = buildT9Keys();
        LinkedList<Rect> rects = t9Page.getRects();

        // Calculate 9-square grid layout
        int emojiWidth = ScreenUtils.dpToPx(service, 60.0f);
        // The column uses five rows of (keyboardHeight - offsetY)/5, while the grid uses four rows
        // of (keyboardHeight - 2*offsetY)/4. With height 800 and offsetY 20, the column is 5×156 =
        // 780 tall and the grid 4×190 = 760, so the column reaches offsetY lower.
        int buttonHeight = (keyboardHeight - KeyboardLayoutConfig.offsetY) / 5;

        // COL0: 左侧符号列
        rects.add(new Rect(KeyboardLayoutConfig.keyGap, topOffset, KeyboardLayoutConfig.keyGap + emojiWidth, buttonHeight + topOffset));
        // Each column key keeps the left and right edges of the one above and starts at its
        // bottom.
        for (int i = 0; i < 4; i++) {
            Rect lastRect = rects.getLast();
            rects.add(new Rect(lastRect.left, lastRect.bottom, lastRect.right, lastRect.bottom + buttonHeight));
        }

        // COL1-4: 4x4 按键
        int keyWidth = (fullHeight - emojiWidth - KeyboardLayoutConfig.keyGap * 2) / 4;
        // Column width divides KeyboardLayoutConfig.screenHeight, minus the column width and both
        // gaps, into four. The grid starts at keyGap + emojiWidth.
        int keyHeight = (keyboardHeight - KeyboardLayoutConfig.offsetY * 2) / 4;

        // For i = 0 the first branch gives the same rect as the general formula, topOffset to
        // topOffset + keyHeight. Each row then adds three keys to the right.
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                rects.add(new Rect(KeyboardLayoutConfig.keyGap + emojiWidth, topOffset,
                        KeyboardLayoutConfig.keyGap + keyWidth + emojiWidth, keyHeight + topOffset));
            } else {
                rects.add(new Rect(KeyboardLayoutConfig.keyGap + emojiWidth, keyHeight * i + topOffset,
                        KeyboardLayoutConfig.keyGap + keyWidth + emojiWidth, (i + 1) * keyHeight + topOffset));
            }
            for (int j = 0; j < 3; j++) {
                Rect lastRect = rects.getLast();
                rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyWidth, lastRect.bottom));
            }
        }

        // 按区域数量逐一写回按键
        for (int i = 0; i < rects.size(); i++) {
            // Needs at least 21 keys, which buildT9Keys always returns.
            KeyDefinition key = btns.get(i);
            btns.set(i, key);
        }

        t9Page.setRects(rects);
        t9Page.setKeys(btns);
        return t9Page;
    }

    // English
    public LinkedList<KeyDefinition> buildEnglishKeys() {
        // Thirty-five keys in rows of 10, 9, 9 and 7, matching buildEnglishPage. Capitals are
        // shown only when capsMode equals 2.
        LinkedList<KeyDefinition> btns = new LinkedList<>();

        // This test checks for capsMode 2 exactly. buildAbcKeys instead tests isCapsOff, so the
        // two layouts can disagree on case for other capsMode values.
        boolean shouldCaps = CapsLockState.getInstance().capsMode == 2;

        // Line 1: Q W E R T Y U I O P
        btns.add(KeyDefinition.createKey(shouldCaps ? "Q" : "q", 'q', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "W" : "w", 'w', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "E" : "e", 'e', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "R" : "r", 'r', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "T" : "t", 't', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "Y" : "y", 'y', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "U" : "u", 'u', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "I" : "i", 'i', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "O" : "o", 'o', true));
        btns.add(KeyDefinition.createKey(shouldCaps ? "P" : "p", 'p', true));

        // Line 2: A S D F G H J K L
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "A" : "a", 'a'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "S" : "s", 's'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "D" : "d", 'd'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "F" : "f", 'f'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "G" : "g", 'g'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "H" : "h", 'h'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "J" : "j", 'j'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "K" : "k", 'k'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "L" : "l", 'l'));

        // Line 3: Shift caps Z X C V B N M
        if (shouldCaps) {
            // 大写模式：显示"英"按钮
            btns.add(KeyDefinition.createKeyWithHint("英", "中文", 1003));
        }
        else {
            // 小写模式：显示"分词"或"大写"按钮
            if (service.editorPanel.isActive()) {
                // In lowercase with the editor panel active, 分词 (code 39) takes the place of the
                // caps key, so that page has no 1003 key.
                btns.add(KeyDefinition.createTextKey("分词", 39));
            } else {
                btns.add(KeyDefinition.createKeyWithHint(("大写"), "大写锁定", 1003));
            }
        }
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "Z" : "z", 'z'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "X" : "x", 'x'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "C" : "c", 'c'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "V" : "v", 'v'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "B" : "b", 'b'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "N" : "n", 'n'));
        btns.add(KeyDefinition.createTextKey(shouldCaps ? "M" : "m", 'm'));
        // KEYCODE_DEL
        btns.add(KeyDefinition.createTextKey(("删除"), 67));

        // Line 4: 数字 中 , 空格 . 符 Enter
        btns.add(KeyDefinition.createTextKey(("数字"), 1001));
        // 中 comes second here, after 数字. The enter key is last and there is no back key.
        btns.add(KeyDefinition.createKeyWithHint("中", "英文", 1002));
        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint("前", "左移", 11000));
        } else {
            btns.add(KeyDefinition.createTextKey("，", 10082));
        }
        btns.add(KeyDefinition.createKeyWithHint("空格", "空格", 62));
        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint("后", "右移", 11001));
        } else {
            btns.add(KeyDefinition.createTextKey("。", 10082));
        }
        btns.add(KeyDefinition.createKeyWithHint(("符"), ("符号"), 1000));
        btns.add(KeyDefinition.createKeyWithHint(getEnterLabel(), getEnterHint(), getEnterKeyCode()));

        return btns;
    }

    /**
     * Rows start at topOffset, unlike the candidateHeight-based first row of the QWERTY and pinyin
     * pages.
     */
    public KeyDrawer buildEnglishPage() {
        LinkedList<KeyDefinition> btns = buildEnglishKeys();
        KeyDrawer page = englishPage = new KeyDrawer();
        LinkedList<Rect> rects = page.getRects();

        int keyboardLandscapeKeyWidth = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / 10;
        int keyboardLandscapeKeyHeight = (KeyboardLayoutConfig.keyboardHeight - KeyboardLayoutConfig.offsetY * 2) / 4;

        // Line 1: 10 buttons (Q-P)
        rects.add(new Rect(KeyboardLayoutConfig.keyGap, topOffset, keyboardLandscapeKeyWidth + KeyboardLayoutConfig.keyGap, keyboardLandscapeKeyHeight + topOffset));
        for (int i = 0; i < 9; i++) {
            Rect lastRect = rects.getLast();
            rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }

        // Line 2: 9 buttons with offset (A-L)
        rects.add(new Rect(KeyboardLayoutConfig.keyGap + keyboardLandscapeKeyWidth / 2, rects.getLast().bottom, keyboardLandscapeKeyWidth / 2 + keyboardLandscapeKeyWidth + KeyboardLayoutConfig.keyGap, rects.get(0).bottom + keyboardLandscapeKeyHeight));
        // Row 2's first rect takes its bottom from rects.get(0).bottom + height. Row 1 rects all
        // share one bottom, so this equals the previous row's bottom plus height.
        for (int i = 0; i < 8; i++) {
            Rect lastRect = rects.getLast();
            rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }

        // Line 3: Shift/英 + 7 letters + Del = 9 buttons
        rects.add(new Rect(KeyboardLayoutConfig.keyGap, rects.getLast().bottom, (int) (keyboardLandscapeKeyWidth * 1.5) + KeyboardLayoutConfig.keyGap, rects.getLast().bottom + keyboardLandscapeKeyHeight));
        for (int i = 0; i < 7; i++) {
            Rect lastRect = rects.getLast();
            rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }
        // Delete is 1.5 widths, so this row spans ten widths and lines up with row 1.
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 1.5), rects.getLast().bottom));

        // Line 4: 数字, 中, ，, 空格, 。, 符, Enter
        Rect lastRect = rects.getLast();
        // lastRect is the delete key. The final bottom-row key stretches to its right edge.
        rects.add(new Rect(KeyboardLayoutConfig.keyGap, lastRect.bottom, (int) (keyboardLandscapeKeyWidth * 1.5 + KeyboardLayoutConfig.keyGap), lastRect.bottom + keyboardLandscapeKeyHeight));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 1.2), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 0.9), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 2.8), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 0.9), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 1.2), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, lastRect.right, rects.getLast().bottom));

        // 按区域数量逐一写回按键
        for (int i = 0; i < rects.size(); i++) {
            // Needs at least 35 keys, which buildEnglishKeys always returns.
            KeyDefinition key = btns.get(i);
            btns.set(i, key);
        }

        page.setRects(rects);
        page.setKeys(btns);
        return page;
    }

    // 英文九键
    public LinkedList<KeyDefinition> buildAbcKeys() {
        // Twenty-one keys for the nine-key English page: the five-key ASCII punctuation column,
        // then a 4×4 grid. Letter-group keys use codes 50 to 57 and key 1 uses 64.
        LinkedList<KeyDefinition> btns = new LinkedList<>();

        // 符号列
        btns.add(KeyDefinition.createKeyWithFlags(",", 10082, true, true));
        btns.add(KeyDefinition.createKeyWithFlags(".", 10082, true, true));
        btns.add(KeyDefinition.createKeyWithFlags("?", 10082, true, true));
        btns.add(KeyDefinition.createKeyWithFlags("!", 10082, true, true));
        btns.add(KeyDefinition.createKeyWithFlags("~", 10082, true, false));

        // Capitals are shown whenever caps is not off, which includes capsMode 2 and any other
        // non-off state.
        boolean shouldCaps = CapsLockState.getInstance().isCapsOff() ? false : true;

        // Line 1
        btns.add(KeyDefinition.createSymbolKey("1", "@;/", 64));
        // Only the letter-group text changes with case. The digit label and the code stay the
        // same.
        btns.add(KeyDefinition.createSymbolKey("2", shouldCaps ? "ABC" : "abc", 50));
        btns.add(KeyDefinition.createSymbolKey("3", shouldCaps ? "DEF" : "def", 51));
        btns.add(KeyDefinition.createTextKey("删除", 67));

        // Line 2
        btns.add(KeyDefinition.createSymbolKey("4", shouldCaps ? "GHI" : "ghi", 52));
        btns.add(KeyDefinition.createSymbolKey("5", shouldCaps ? "JKL" : "jkl", 53));
        btns.add(KeyDefinition.createSymbolKey("6", shouldCaps ? "MNO" : "mno", 54));
        btns.add(KeyDefinition.createKeyWithHint(getEnterLabel(), getEnterHint(), getEnterKeyCode()));

        // Line 3
        btns.add(KeyDefinition.createSymbolKey("7", shouldCaps ? "PQRS" : "pqrs", 55));
        btns.add(KeyDefinition.createSymbolKey("8", shouldCaps ? "TUV" : "tuv", 56));
        btns.add(KeyDefinition.createSymbolKey("9", shouldCaps ? "WXYZ" : "wxyz", 57));
        // The caps key reads "小写" only when capsMode is 2. In every other state it offers "大写"
        // with the hint 大写锁定.
        if (CapsLockState.getInstance().capsMode != 2) {
            btns.add(KeyDefinition.createKeyWithHint("大写", "大写锁定", 1003));
        } else {
            btns.add(KeyDefinition.createTextKey("小写", 1003));
        }

        // Line 4 - 前导、空格、后随
        if (isCursorMode() && service.editorPanel.isActive()) {
            // This "英" key uses code 10022, not the 1002 of the 中 keys, so the two switches send
            // different codes.
            btns.add(KeyDefinition.createKeyWithHint("前", "左移", 11000));
        } else {
            btns.add(KeyDefinition.createKeyWithHint("英", "中文", 10022));
        }
        btns.add(KeyDefinition.createTextKey("空格", 62));
        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint("后", "右移", 11001));
        } else {
            btns.add(KeyDefinition.createKeyWithHint("符号", "符号", 1000));
        }
        btns.add(KeyDefinition.createTextKey("数字", 1001));

        return btns;
    }

    /**
     * Writes symbolPage even though the page holds English nine-key letters. Its geometry is the
     * same as buildT9Page.
     */
    public KeyDrawer buildAbcPage() {
        symbolPage = new KeyDrawer();

        // As in buildT9Page, the grid width is divided out of KeyboardLayoutConfig.screenHeight.
        int fullHeight = KeyboardLayoutConfig.screenHeight;
        int keyboardHeight = KeyboardLayoutConfig.keyboardHeight;

        LinkedList<KeyDefinition> btns = buildAbcKeys();
        LinkedList<Rect> rects = symbolPage.getRects();

        // Calculate 9-square grid layout
        int emojiWidth = ScreenUtils.dpToPx(service, 60.0f);
        // The left column has five rows of (keyboardHeight - offsetY)/5, one for each punctuation
        // key.
        int buttonHeight = (keyboardHeight - KeyboardLayoutConfig.offsetY) / 5;

        // COL0: 左侧符号列
        rects.add(new Rect(KeyboardLayoutConfig.keyGap, topOffset, KeyboardLayoutConfig.keyGap + emojiWidth, buttonHeight + topOffset));
        for (int i = 0; i < 4; i++) {
            Rect lastRect = rects.getLast();
            rects.add(new Rect(lastRect.left, lastRect.bottom, lastRect.right, lastRect.bottom + buttonHeight));
        }

        // COL1-4: 4x4 按键
        int keyWidth = (fullHeight - emojiWidth - KeyboardLayoutConfig.keyGap * 2) / 4;
        int keyHeight = (keyboardHeight - KeyboardLayoutConfig.offsetY * 2) / 4;

        // Rects are added row by row, so grid key k, counted after the five column keys, lands in
        // row k/4 and column k%4.
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                rects.add(new Rect(KeyboardLayoutConfig.keyGap + emojiWidth, topOffset,
                        KeyboardLayoutConfig.keyGap + keyWidth + emojiWidth, keyHeight + topOffset));
            } else {
                rects.add(new Rect(KeyboardLayoutConfig.keyGap + emojiWidth, keyHeight * i + topOffset,
                        KeyboardLayoutConfig.keyGap + keyWidth + emojiWidth, (i + 1) * keyHeight + topOffset));
            }
            for (int j = 0; j < 3; j++) {
                Rect lastRect = rects.getLast();
                rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyWidth, lastRect.bottom));
            }
        }

        // 按区域数量逐一写回按键
        for (int i = 0; i < rects.size(); i++) {
            // Needs at least 21 keys, which buildAbcKeys always returns.
            KeyDefinition key = btns.get(i);
            btns.set(i, key);
        }

        symbolPage.setRects(rects);
        symbolPage.setKeys(btns);
        return symbolPage;
    }

    // 小写
    public LinkedList<KeyDefinition> buildLowerKeys() {
        // Thirty-five fixed lowercase keys for buildLowerPage. Unlike buildLetterKeys, the caps
        // key is always "大写" and caps state is not read.
        LinkedList<KeyDefinition> btns = new LinkedList<>();

        // Line 1: q w e r t y u i o p
        btns.add(KeyDefinition.createTextKey("q", 'q'));
        btns.add(KeyDefinition.createTextKey("w", 'w'));
        btns.add(KeyDefinition.createTextKey("e", 'e'));
        btns.add(KeyDefinition.createTextKey("r", 'r'));
        btns.add(KeyDefinition.createTextKey("t", 't'));
        btns.add(KeyDefinition.createTextKey("y", 'y'));
        btns.add(KeyDefinition.createTextKey("u", 'u'));
        btns.add(KeyDefinition.createTextKey("i", 'i'));
        btns.add(KeyDefinition.createTextKey("o", 'o'));
        btns.add(KeyDefinition.createTextKey("p", 'p'));

        // Line 2: a s d f g h j k l
        btns.add(KeyDefinition.createTextKey("a", 'a'));
        btns.add(KeyDefinition.createTextKey("s", 's'));
        btns.add(KeyDefinition.createTextKey("d", 'd'));
        btns.add(KeyDefinition.createTextKey("f", 'f'));
        btns.add(KeyDefinition.createTextKey("g", 'g'));
        btns.add(KeyDefinition.createTextKey("h", 'h'));
        btns.add(KeyDefinition.createTextKey("j", 'j'));
        btns.add(KeyDefinition.createTextKey("k", 'k'));
        btns.add(KeyDefinition.createTextKey("l", 'l'));

        // Line 3: 大写 z x c v b n m 删除
        btns.add(KeyDefinition.createTextKey("大写", 1003));
        btns.add(KeyDefinition.createTextKey("z", 'z'));
        btns.add(KeyDefinition.createTextKey("x", 'x'));
        btns.add(KeyDefinition.createTextKey("c", 'c'));
        btns.add(KeyDefinition.createTextKey("v", 'v'));
        btns.add(KeyDefinition.createTextKey("b", 'b'));
        btns.add(KeyDefinition.createTextKey("n", 'n'));
        btns.add(KeyDefinition.createTextKey("m", 'm'));
        // KEYCODE_DEL
        btns.add(KeyDefinition.createTextKey(("删除"), 67));

        // Line 4: 数字 英 ab 空格 . 符 Enter
        btns.add(KeyDefinition.createKeyWithHint(("数字"), ("数字"), 1001));
        // Code 10022, as in the nine-key English layout.
        btns.add(KeyDefinition.createKeyWithHint("英", "中文", 10022));

        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint("前", "左移", 11000));
        } else {
            // The hint reflects CandidateView.associationEnabled at build time, so the page must
            // be rebuilt after association is toggled to show the new hint.
            btns.add(KeyDefinition.createKeyWithHint(("ab"), CandidateView.associationEnabled ? "关闭联想" : "开启联想", 1006));
        }

        btns.add(KeyDefinition.createKeyWithHint(("空格"), ("空格"), 62));

        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint("后", "右移", 11001));
        } else {
            btns.add(KeyDefinition.createTextKey(".", 10082));
        }

        btns.add(KeyDefinition.createKeyWithHint(("符"), ("符号"), 1000));
        btns.add(KeyDefinition.createKeyWithHint(getEnterLabel(), getEnterHint(), getEnterKeyCode()));

        return btns;
    }

    // 0 为小写，其它为大写
    public LinkedList<KeyDefinition> buildLetterKeysByMode(int type) {
        // Any nonzero type gives the uppercase set, including negative values.
        if (type == 0) return buildLowerKeys();

        LinkedList<KeyDefinition> btns = new LinkedList<>();

        // Line 1: Q W E R T Y U I O P
        btns.add(KeyDefinition.createTextKey("Q", 'q'));
        // Uppercase labels keep lowercase char codes, so a key's code is the same in both cases.
        btns.add(KeyDefinition.createTextKey("W", 'w'));
        btns.add(KeyDefinition.createTextKey("E", 'e'));
        btns.add(KeyDefinition.createTextKey("R", 'r'));
        btns.add(KeyDefinition.createTextKey("T", 't'));
        btns.add(KeyDefinition.createTextKey("Y", 'y'));
        btns.add(KeyDefinition.createTextKey("U", 'u'));
        btns.add(KeyDefinition.createTextKey("I", 'i'));
        btns.add(KeyDefinition.createTextKey("O", 'o'));
        btns.add(KeyDefinition.createTextKey("P", 'p'));

        // Line 2: A S D F G H J K L
        btns.add(KeyDefinition.createTextKey("A", 'a'));
        btns.add(KeyDefinition.createTextKey("S", 's'));
        btns.add(KeyDefinition.createTextKey("D", 'd'));
        btns.add(KeyDefinition.createTextKey("F", 'f'));
        btns.add(KeyDefinition.createTextKey("G", 'g'));
        btns.add(KeyDefinition.createTextKey("H", 'h'));
        btns.add(KeyDefinition.createTextKey("J", 'j'));
        btns.add(KeyDefinition.createTextKey("K", 'k'));
        btns.add(KeyDefinition.createTextKey("L", 'l'));

        // Line 3: 锁定 Z X C V B N M 删除
        if (CapsLockState.getInstance().capsMode != 2) {
            // The caps key reads "锁定" unless capsMode is 2, in which case it reads "小写". Both use
            // code 1003.
            btns.add(KeyDefinition.createKeyWithHint("锁定", "大写锁定", 1003));
        } else {
            btns.add(KeyDefinition.createTextKey("小写", 1003));
        }
        btns.add(KeyDefinition.createTextKey("Z", 'z'));
        btns.add(KeyDefinition.createTextKey("X", 'x'));
        btns.add(KeyDefinition.createTextKey("C", 'c'));
        btns.add(KeyDefinition.createTextKey("V", 'v'));
        btns.add(KeyDefinition.createTextKey("B", 'b'));
        btns.add(KeyDefinition.createTextKey("N", 'n'));
        btns.add(KeyDefinition.createTextKey("M", 'm'));
        // KEYCODE_DEL
        btns.add(KeyDefinition.createTextKey(("删除"), 67));

        // Line 4: 数字 英 ab space . 符 Enter
        btns.add(KeyDefinition.createKeyWithHint(("数字"), ("数字"), 1001));
        btns.add(KeyDefinition.createKeyWithHint("英", "中文", 10022));
        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint("前", "左移", 11000));
        } else {
            btns.add(KeyDefinition.createKeyWithHint(("ab"), CandidateView.associationEnabled ? "关闭联想" : "开启联想", 1006));
        }
        // This set labels the space key "space", while the lowercase set uses "空格".
        btns.add(KeyDefinition.createKeyWithHint(("space"), ("空格"), 62));
        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint("后", "右移", 11001));
        } else {
            btns.add(KeyDefinition.createTextKey(".", 10082));
        }

        btns.add(KeyDefinition.createKeyWithHint(("符"), ("符号"), 1000));
        btns.add(KeyDefinition.createKeyWithHint(getEnterLabel(), getEnterHint(), getEnterKeyCode()));

        return btns;
    }

    // Lower Case Letters Page
    public KeyDrawer buildLowerPage() {
        // Stored in qwertyPage. Layout widths are the same as buildEnglishPage and
        // buildLetterPage.
        LinkedList<KeyDefinition> btns = buildLowerKeys();
        KeyDrawer page = qwertyPage = new KeyDrawer();
        LinkedList<Rect> rects = page.getRects();

        int keyboardLandscapeKeyWidth = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / 10;
        int keyboardLandscapeKeyHeight = (KeyboardLayoutConfig.keyboardHeight - KeyboardLayoutConfig.offsetY * 2) / 4;

        // Line 1: 10 buttons (q-p)
        rects.add(new Rect(KeyboardLayoutConfig.keyGap, topOffset, keyboardLandscapeKeyWidth + KeyboardLayoutConfig.keyGap, keyboardLandscapeKeyHeight + topOffset));
        for (int i = 0; i < 9; i++) {
            Rect lastRect = rects.getLast();
            rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }

        // Line 2: 9 buttons with offset (a-l)
        rects.add(new Rect(KeyboardLayoutConfig.keyGap + keyboardLandscapeKeyWidth / 2, rects.getLast().bottom, keyboardLandscapeKeyWidth / 2 + keyboardLandscapeKeyWidth + KeyboardLayoutConfig.keyGap, rects.getLast().bottom + keyboardLandscapeKeyHeight));
        for (int i = 0; i < 8; i++) {
            Rect lastRect = rects.getLast();
            rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }

        // Line 3: 大写 + 7 letters + 删除 = 9 buttons
        rects.add(new Rect(rects.get(0).left, rects.getLast().bottom, (int) (keyboardLandscapeKeyWidth * 1.5) + rects.get(0).left, rects.getLast().bottom + keyboardLandscapeKeyHeight));
        for (int i = 0; i < 7; i++) {
            Rect lastRect = rects.getLast();
            rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 1.5), rects.getLast().bottom));

        // Line 4: 数字 英 ab 空格 . 符 Enter
        Rect lastRect = rects.getLast();
        rects.add(new Rect(KeyboardLayoutConfig.keyGap, lastRect.bottom, (int) (keyboardLandscapeKeyWidth * 1.5 + KeyboardLayoutConfig.keyGap), lastRect.bottom + keyboardLandscapeKeyHeight));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 1.2), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 0.9), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 2.8), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 0.9), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 1.2), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, lastRect.right, rects.getLast().bottom));

        // 按区域数量逐一写回按键
        for (int i = 0; i < rects.size(); i++) {
            KeyDefinition key = btns.get(i);
            btns.set(i, key);
        }

        page.setRects(rects);
        page.setKeys(btns);
        return page;
    }

    // ========== 字母键盘（随大小写状态变化） ==========

    public LinkedList<KeyDefinition> buildLetterKeys() {
        // The two branches differ in label case and caps-key text only. Letter codes are the same,
        // and the shared bottom row is added after the branch.
        LinkedList<KeyDefinition> btns = new LinkedList<>();

        // capsMode 2 selects uppercase labels and a "英" key with code 1003. Every other value
        // selects lowercase and a "大写" key with the same code.
        if (CapsLockState.getInstance().capsMode == 2) {
            // Line 1: Q W E R T Y U I O P
            btns.add(KeyDefinition.createKey("Q", 'q', true));
            btns.add(KeyDefinition.createKey("W", 'w', true));
            btns.add(KeyDefinition.createKey("E", 'e', true));
            btns.add(KeyDefinition.createKey("R", 'r', true));
            btns.add(KeyDefinition.createKey("T", 't', true));
            btns.add(KeyDefinition.createKey("Y", 'y', true));
            btns.add(KeyDefinition.createKey("U", 'u', true));
            btns.add(KeyDefinition.createKey("I", 'i', true));
            btns.add(KeyDefinition.createKey("O", 'o', true));
            btns.add(KeyDefinition.createKey("P", 'p', true));

            // Line 2: A S D F G H J K L
            btns.add(KeyDefinition.createTextKey("A", 'a'));
            btns.add(KeyDefinition.createTextKey("S", 's'));
            btns.add(KeyDefinition.createTextKey("D", 'd'));
            btns.add(KeyDefinition.createTextKey("F", 'f'));
            btns.add(KeyDefinition.createTextKey("G", 'g'));
            btns.add(KeyDefinition.createTextKey("H", 'h'));
            btns.add(KeyDefinition.createTextKey("J", 'j'));
            btns.add(KeyDefinition.createTextKey("K", 'k'));
            btns.add(KeyDefinition.createTextKey("L", 'l'));

            // Line 3: 英 Z X C V B N M 删除
            btns.add(KeyDefinition.createKeyWithHint("英", "中文", 1003));
            btns.add(KeyDefinition.createTextKey("Z", 'z'));
            btns.add(KeyDefinition.createTextKey("X", 'x'));
            btns.add(KeyDefinition.createTextKey("C", 'c'));
            btns.add(KeyDefinition.createTextKey("V", 'v'));
            btns.add(KeyDefinition.createTextKey("B", 'b'));
            btns.add(KeyDefinition.createTextKey("N", 'n'));
            btns.add(KeyDefinition.createTextKey("M", 'm'));
            btns.add(KeyDefinition.createTextKey("删除", 67));
        } else {
            // Line 1: q w e r t y u i o p
            btns.add(KeyDefinition.createKey("q", 'q', true));
            // Both branches put 19 letter keys, the caps key, 7 letters and delete before the
            // bottom row, so there are 35 keys in total.
            btns.add(KeyDefinition.createKey("w", 'w', true));
            btns.add(KeyDefinition.createKey("e", 'e', true));
            btns.add(KeyDefinition.createKey("r", 'r', true));
            btns.add(KeyDefinition.createKey("t", 't', true));
            btns.add(KeyDefinition.createKey("y", 'y', true));
            btns.add(KeyDefinition.createKey("u", 'u', true));
            btns.add(KeyDefinition.createKey("i", 'i', true));
            btns.add(KeyDefinition.createKey("o", 'o', true));
            btns.add(KeyDefinition.createKey("p", 'p', true));

            // Line 2: a s d f g h j k l
            btns.add(KeyDefinition.createTextKey("a", 'a'));
            btns.add(KeyDefinition.createTextKey("s", 's'));
            btns.add(KeyDefinition.createTextKey("d", 'd'));
            btns.add(KeyDefinition.createTextKey("f", 'f'));
            btns.add(KeyDefinition.createTextKey("g", 'g'));
            btns.add(KeyDefinition.createTextKey("h", 'h'));
            btns.add(KeyDefinition.createTextKey("j", 'j'));
            btns.add(KeyDefinition.createTextKey("k", 'k'));
            btns.add(KeyDefinition.createTextKey("l", 'l'));

            // Line 3: 大写 z x c v b n m 删除
            btns.add(KeyDefinition.createKeyWithHint("大写", "大写锁定", 1003));
            btns.add(KeyDefinition.createTextKey("z", 'z'));
            btns.add(KeyDefinition.createTextKey("x", 'x'));
            btns.add(KeyDefinition.createTextKey("c", 'c'));
            btns.add(KeyDefinition.createTextKey("v", 'v'));
            btns.add(KeyDefinition.createTextKey("b", 'b'));
            btns.add(KeyDefinition.createTextKey("n", 'n'));
            btns.add(KeyDefinition.createTextKey("m", 'm'));
            btns.add(KeyDefinition.createTextKey("删除", 67));
        }

        // Line 4: 数字 中 ， 空格 。 符 Enter
        btns.add(KeyDefinition.createTextKey("数字", 1001));
        // The bottom row has the same seven keys as buildEnglishKeys.
        btns.add(KeyDefinition.createKeyWithHint("中", "英文", 1002));
        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint("前", "左移", 11000));
        } else {
            btns.add(KeyDefinition.createTextKey("，", 10082));
        }
        btns.add(KeyDefinition.createTextKey("空格", 62));
        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint("后", "右移", 11001));
        } else {
            btns.add(KeyDefinition.createTextKey("。", 10082));
        }
        btns.add(KeyDefinition.createKeyWithHint("符", "符号", 1000));
        btns.add(KeyDefinition.createKeyWithHint(getEnterLabel(), getEnterHint(), getEnterKeyCode()));

        return btns;
    }

    /**
     * Stored in letterPage. The geometry is the same as buildEnglishPage: ten widths across, with
     * row 2 shifted half a key.
     */
    public KeyDrawer buildLetterPage() {
        LinkedList<KeyDefinition> btns = buildLetterKeys();
        KeyDrawer page = letterPage = new KeyDrawer();
        LinkedList<Rect> rects = page.getRects();

        int keyboardLandscapeKeyWidth = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / 10;
        int keyboardLandscapeKeyHeight = (KeyboardLayoutConfig.keyboardHeight - KeyboardLayoutConfig.offsetY * 2) / 4;

        // Line 1: 10 buttons
        rects.add(new Rect(KeyboardLayoutConfig.keyGap, topOffset, keyboardLandscapeKeyWidth + KeyboardLayoutConfig.keyGap, keyboardLandscapeKeyHeight + topOffset));
        for (int i = 0; i < 9; i++) {
            Rect lastRect = rects.getLast();
            rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }

        // Line 2: 9 buttons with offset
        rects.add(new Rect(KeyboardLayoutConfig.keyGap + keyboardLandscapeKeyWidth / 2, rects.getLast().bottom, keyboardLandscapeKeyWidth / 2 + keyboardLandscapeKeyWidth + KeyboardLayoutConfig.keyGap, rects.getLast().bottom + keyboardLandscapeKeyHeight));
        for (int i = 0; i < 8; i++) {
            Rect lastRect = rects.getLast();
            rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }

        // Line 3: 大写/英 + 7 letters + 删除 = 9 buttons
        rects.add(new Rect(KeyboardLayoutConfig.keyGap, rects.getLast().bottom, (int) (keyboardLandscapeKeyWidth * 1.5) + KeyboardLayoutConfig.keyGap, rects.getLast().bottom + keyboardLandscapeKeyHeight));
        for (int i = 0; i < 7; i++) {
            Rect lastRect = rects.getLast();
            rects.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 1.5), rects.getLast().bottom));

        // Line 4: 数字, 中, ，, 空格, 。, 符, Enter
        Rect lastRect = rects.getLast();
        rects.add(new Rect(KeyboardLayoutConfig.keyGap, lastRect.bottom, (int) (keyboardLandscapeKeyWidth * 1.5 + KeyboardLayoutConfig.keyGap), lastRect.bottom + keyboardLandscapeKeyHeight));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 1.2), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 0.9), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 2.8), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 0.9), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, (int) (rects.getLast().right + keyboardLandscapeKeyWidth * 1.2), rects.getLast().bottom));
        rects.add(new Rect(rects.getLast().right, rects.getLast().top, lastRect.right, rects.getLast().bottom));

        // 按区域数量逐一写回按键
        for (int i = 0; i < rects.size(); i++) {
            KeyDefinition key = btns.get(i);
            btns.set(i, key);
        }

        page.setRects(rects);
        page.setKeys(btns);
        return page;
    }

    // ========== Phone KEYBOARD (Digital layout) ==========

    public LinkedList<KeyDefinition> buildPinyinKeys(boolean pauseSecure) {
        // A copy of the saved phrase list. formatCustomPhrase removes each match from it, and
        // removing from the copy leaves the saved list unchanged. pauseSecure affects only the
        // hint of the 锁定 key.
        ArrayList<CustomPhrasesBean> cc = new ArrayList<>(ImeSettings.getInstance(service).getCustomPhrases());
        LinkedList<KeyDefinition> btns = new LinkedList<>();

        // Line 1: 1 2 3 4 5 6 7 8 9 0
        btns.add(KeyDefinition.createKeyWithHint(("1"), formatCustomPhrase(cc, "1", 8), 8)); // 1
        // Each hint pairs the key's label with its phrase state, for example "2,未设置". The lookup
        // needs both the label and the code to match.
        btns.add(KeyDefinition.createKeyWithHint(("2"), formatCustomPhrase(cc, "2", 9), 9)); // 2
        btns.add(KeyDefinition.createKeyWithHint(("3"), formatCustomPhrase(cc, "3", 10), 10)); // 3
        btns.add(KeyDefinition.createKeyWithHint(("4"), formatCustomPhrase(cc, "4", 11), 11)); // 4
        btns.add(KeyDefinition.createKeyWithHint(("5"), formatCustomPhrase(cc, "5", 12), 12)); // 5
        btns.add(KeyDefinition.createKeyWithHint(("6"), formatCustomPhrase(cc, "6", 13), 13)); // 6
        btns.add(KeyDefinition.createKeyWithHint(("7"), formatCustomPhrase(cc, "7", 14), 14)); // 7
        btns.add(KeyDefinition.createKeyWithHint(("8"), formatCustomPhrase(cc, "8", 15), 15)); // 8
        btns.add(KeyDefinition.createKeyWithHint(("9"), formatCustomPhrase(cc, "9", 16), 16)); // 9
        btns.add(KeyDefinition.createKeyWithHint(("0"), formatCustomPhrase(cc, "0", 7), 7)); // 0

        // Line 2: q w e r t y u i o p
        btns.add(KeyDefinition.createKeyWithHint(("q"), formatCustomPhrase(cc, "q", 'q'), 'q')); // q
        btns.add(KeyDefinition.createKeyWithHint(("w"), formatCustomPhrase(cc, "w", 'w'), 'w')); // w
        btns.add(KeyDefinition.createKeyWithHint(("e"), formatCustomPhrase(cc, "e", 'e'), 'e')); // e
        btns.add(KeyDefinition.createKeyWithHint(("r"), formatCustomPhrase(cc, "r", 'r'), 'r')); // r
        btns.add(KeyDefinition.createKeyWithHint(("t"), formatCustomPhrase(cc, "t", 't'), 't')); // t
        btns.add(KeyDefinition.createKeyWithHint(("y"), formatCustomPhrase(cc, "y", 'y'), 'y')); // y
        btns.add(KeyDefinition.createKeyWithHint(("u"), formatCustomPhrase(cc, "u", 'u'), 'u')); // u
        btns.add(KeyDefinition.createKeyWithHint(("i"), formatCustomPhrase(cc, "i", 'i'), 'i')); // i
        btns.add(KeyDefinition.createKeyWithHint(("o"), formatCustomPhrase(cc, "o", 'o'), 'o')); // o
        btns.add(KeyDefinition.createKeyWithHint(("p"), formatCustomPhrase(cc, "p", 'p'), 'p')); // p

        // Line 3: a s d f g h j k l
        btns.add(KeyDefinition.createKeyWithHint(("a"), formatCustomPhrase(cc, "a", 'a'), 'a')); // a
        btns.add(KeyDefinition.createKeyWithHint(("s"), formatCustomPhrase(cc, "s", 's'), 's')); // s
        btns.add(KeyDefinition.createKeyWithHint(("d"), formatCustomPhrase(cc, "d", 'd'), 'd')); // d
        btns.add(KeyDefinition.createKeyWithHint(("f"), formatCustomPhrase(cc, "f", 'f'), 'f')); // f
        btns.add(KeyDefinition.createKeyWithHint(("g"), formatCustomPhrase(cc, "g", 'g'), 'g')); // g
        btns.add(KeyDefinition.createKeyWithHint(("h"), formatCustomPhrase(cc, "h", 'h'), 'h')); // h
        btns.add(KeyDefinition.createKeyWithHint(("j"), formatCustomPhrase(cc, "j", 'j'), 'j')); // j
        btns.add(KeyDefinition.createKeyWithHint(("k"), formatCustomPhrase(cc, "k", 'k'), 'k')); // k
        btns.add(KeyDefinition.createKeyWithHint(("l"), formatCustomPhrase(cc, "l", 'l'), 'l')); // l

        // Line 4: 锁定 z x c v b n m 删除
        btns.add(KeyDefinition.createKeyWithHint(("锁定"), pauseSecure ? "已锁定" : "锁定面板", 2005));
        btns.add(KeyDefinition.createKeyWithHint(("z"), formatCustomPhrase(cc, "z", 'z'), 'z')); // z
        btns.add(KeyDefinition.createKeyWithHint(("x"), formatCustomPhrase(cc, "x", 'x'), 'x')); // x
        btns.add(KeyDefinition.createKeyWithHint(("c"), formatCustomPhrase(cc, "c", 'c'), 'c')); // c
        btns.add(KeyDefinition.createKeyWithHint(("v"), formatCustomPhrase(cc, "v", 'v'), 'v')); // v
        btns.add(KeyDefinition.createKeyWithHint(("b"), formatCustomPhrase(cc, "b", 'b'), 'b')); // b
        btns.add(KeyDefinition.createKeyWithHint(("n"), formatCustomPhrase(cc, "n", 'n'), 'n')); // n
        btns.add(KeyDefinition.createKeyWithHint(("m"), formatCustomPhrase(cc, "m", 'm'), 'm')); // m
        // KEYCODE_DEL
        btns.add(KeyDefinition.createTextKey(("删除"), 67));

        // Line 5: 设置 。 , 空格 . Enter 返回
        btns.add(KeyDefinition.createTextKey(("设置"), 2004)); // 设置菜单
        // "。", "," and "." all share code 10082.
        btns.add(KeyDefinition.createTextKey(("。"), 10082)); // 句号
        btns.add(KeyDefinition.createTextKey((","), 10082));

        btns.add(KeyDefinition.createKeyWithHint(("空格"), ("空格"), 62)); // KEYCODE_SPACE = 62

        btns.add(KeyDefinition.createTextKey(("."), 10082));

        btns.add(KeyDefinition.createKeyWithHint(getEnterLabel(), getEnterHint(), getEnterKeyCode()));
        btns.add(KeyDefinition.createTextKey((("返回")), 1005));

        return btns;
    }

    /**
     * Writes phonePage, the slot buildQwertyPage also uses. The rect geometry is the same as that
     * page, so both have five rows and 45 rects.
     */
    public KeyDrawer buildPinyinPage(boolean pauseSecure) {
        LinkedList<KeyDefinition> btns = buildPinyinKeys(pauseSecure);
        KeyDrawer page = phonePage = new KeyDrawer();
        LinkedList<Rect> rectList = page.getRects();

        // Ten widths across. Each of the five rows is a quarter of keyboardHeight - 2*offsetY.
        int keyboardLandscapeKeyWidth = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / 10;
        int keyboardLandscapeKeyHeight = (KeyboardLayoutConfig.keyboardHeight - KeyboardLayoutConfig.offsetY * 2) / 4;

        // Line 1: 10 buttons (1-0)
        rectList.add(new Rect(KeyboardLayoutConfig.keyGap, KeyboardLayoutConfig.candidateHeight - keyboardLandscapeKeyHeight,
                KeyboardLayoutConfig.keyGap + keyboardLandscapeKeyWidth, KeyboardLayoutConfig.candidateHeight));
        // Row 1 is placed from candidateHeight - keyHeight to candidateHeight, and rows 2 to 5
        // stack below it.
        for (int i = 0; i < 9; i++) {
            Rect lastRect = rectList.getLast();
            rectList.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }

        // Line 2: 10 buttons (q-p)
        rectList.add(new Rect(KeyboardLayoutConfig.keyGap, rectList.getLast().bottom, KeyboardLayoutConfig.keyGap + keyboardLandscapeKeyWidth, rectList.getLast().bottom + keyboardLandscapeKeyHeight));
        for (int i = 0; i < 9; i++) {
            Rect lastRect = rectList.getLast();
            rectList.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }

        // Line 3: 9 buttons with offset
        rectList.add(new Rect(KeyboardLayoutConfig.keyGap + keyboardLandscapeKeyWidth / 2, rectList.getLast().bottom, keyboardLandscapeKeyWidth / 2 + keyboardLandscapeKeyWidth + KeyboardLayoutConfig.keyGap, rectList.getLast().bottom + keyboardLandscapeKeyHeight));
        for (int i = 0; i < 8; i++) {
            Rect lastRect = rectList.getLast();
            rectList.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }

        // Line 4: 锁定 + 7 letters + Del = 9 buttons
        rectList.add(new Rect(KeyboardLayoutConfig.keyGap, rectList.getLast().bottom, (int) (keyboardLandscapeKeyWidth * 1.5) + KeyboardLayoutConfig.keyGap, rectList.getLast().bottom + keyboardLandscapeKeyHeight));
        for (int i = 0; i < 7; i++) {
            Rect lastRect = rectList.getLast();
            rectList.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
        }
        // The delete key is 1.5 widths, like the 锁定 key at the start of this row.
        rectList.add(new Rect(rectList.getLast().right, rectList.getLast().top, (int) (rectList.getLast().right + keyboardLandscapeKeyWidth * 1.5), rectList.getLast().bottom));

        // Line 5: 设置, 。, ",", 空格, ".", Enter, 返回
        Rect lastRect = rectList.getLast();
        // The bottom row uses the same 1.5/1.2/0.9/2.8/0.9/1.2 split as the other full-width
        // pages. Its last key fills to the delete key's right edge.
        rectList.add(new Rect(KeyboardLayoutConfig.keyGap, lastRect.bottom, (int) (keyboardLandscapeKeyWidth * 1.5 + KeyboardLayoutConfig.keyGap), lastRect.bottom + keyboardLandscapeKeyHeight));
        rectList.add(new Rect(rectList.getLast().right, rectList.getLast().top, (int) (rectList.getLast().right + keyboardLandscapeKeyWidth * 1.2), rectList.getLast().bottom));
        rectList.add(new Rect(rectList.getLast().right, rectList.getLast().top, (int) (rectList.getLast().right + keyboardLandscapeKeyWidth * 0.9), rectList.getLast().bottom));
        rectList.add(new Rect(rectList.getLast().right, rectList.getLast().top, (int) (rectList.getLast().right + keyboardLandscapeKeyWidth * 2.8), rectList.getLast().bottom));
        rectList.add(new Rect(rectList.getLast().right, rectList.getLast().top, (int) (rectList.getLast().right + keyboardLandscapeKeyWidth * 0.9), rectList.getLast().bottom));
        rectList.add(new Rect(rectList.getLast().right, rectList.getLast().top, (int) (rectList.getLast().right + keyboardLandscapeKeyWidth * 1.2), rectList.getLast().bottom));
        rectList.add(new Rect(rectList.getLast().right, rectList.getLast().top, lastRect.right, rectList.getLast().bottom));
        // 按区域数量逐一写回按键
        for (int i = 0; i < rectList.size(); i++) {
            // Needs at least 45 keys, which buildPinyinKeys always returns.
            KeyDefinition keyDef = btns.get(i);
            btns.set(i, keyDef);
        }

        page.setRects(rectList);
        page.setKeys(btns);
        return page;
    }

    /**
     * Keys are listed in buildNumPadPage's column order, four per column: symbols, then
     * 1-4-7-minus, 2-5-8-0, 3-6-9-dot, and delete, enter, space and back. Reordering them moves
     * keys across columns.
     */
    public LinkedList<KeyDefinition> buildCalcKeys() {
        LinkedList<KeyDefinition> btns = new LinkedList<>();
        btns.add(KeyDefinition.createTextKey("@", 10082));
        btns.add(KeyDefinition.createTextKey("%", 10082));
        btns.add(KeyDefinition.createTextKey("*", 10082));
        btns.add(KeyDefinition.createTextKey("+", 10082));
        btns.add(KeyDefinition.createTextKey("1", 8)); // KeyEvent.KEYCODE_1
        btns.add(KeyDefinition.createTextKey("4", 11)); // KeyEvent.KEYCODE_4
        btns.add(KeyDefinition.createTextKey("7", 14)); // KeyEvent.KEYCODE_7
        btns.add(KeyDefinition.createTextKey("-", 10082));
        btns.add(KeyDefinition.createTextKey("2", 9)); // KeyEvent.KEYCODE_2
        btns.add(KeyDefinition.createTextKey("5", 12)); // KeyEvent.KEYCODE_5
        btns.add(KeyDefinition.createTextKey("8", 15)); // KeyEvent.KEYCODE_8
        btns.add(KeyDefinition.createTextKey("0", 7)); // KeyEvent.KEYCODE_0
        btns.add(KeyDefinition.createTextKey("3", 10)); // KeyEvent.KEYCODE_3
        btns.add(KeyDefinition.createTextKey("6", 13)); // KeyEvent.KEYCODE_6
        btns.add(KeyDefinition.createTextKey("9", 16)); // KeyEvent.KEYCODE_9
        btns.add(KeyDefinition.createTextKey(".", 10082));
        // KEYCODE_DEL
        btns.add(KeyDefinition.createTextKey(("删除"), 67));
        // The enter key goes second in the last column. Its label and code are fixed at build
        // time.
        btns.add(KeyDefinition.createKeyWithHint(getEnterLabel(), getEnterHint(), getEnterKeyCode()));

        btns.add(KeyDefinition.createTextKey(("空格"), 62));
        btns.add(KeyDefinition.createTextKey((("返回")), 1005));

        return btns;
    }

    /**
     * 清除所有键盘页面缓存，以便根据新的键盘尺寸配置重建。
     */
    public void clearPages() {
        // Only the cached references are dropped. The build methods always create a new KeyDrawer,
        // so the next build of each layout fills its slot again. numericMode and topOffset are
        // left as they are.
        qwertyPage = null;
        symbolPage = null;
        englishPage = null;
        t9Page = null;
        numPadPage = null;
        categoryPage = null;
        numericPage = null;
        phonePage = null;
        letterPage = null;
    }

    /**
     * Appends the items in array order. A null array throws NullPointerException from
     * items.length.
     */
    public final void appendStrings(LinkedList<CharSequence> result, String[] items){
        for(int i = 0; i < items.length; i++){
            result.add(items[i]);
        }
    }

    // 从资源中获取字符串数组
    public final String[] getStringArray2(int reference){
        // Looks up the array resource through the service's Resources. An unknown id throws
        // Resources.NotFoundException.
        return service.getResources().getStringArray(reference);
    }

    /**
     * Linear search for the first phrase whose key equals keyword and whose keyCode equals
     * keyCode. The match is removed from the list passed in, so repeated calls with the same list
     * skip it and later lookups search fewer entries.
     */
    public final String formatCustomPhrase(ArrayList<CustomPhrasesBean> cc, String keyword, int keyCode) {
        int size = cc.size();
        for(int i = 0; i < size ; i ++) {
            CustomPhrasesBean phrase = cc.get(i);
            // keyword is the receiver here, so a phrase with a null key just fails to match.
            if (keyword.equals(phrase.key) && keyCode == phrase.keyCode) {
                String result;
                // Example for "a" with code 'a': no content gives "a,未设置", one entry "你好" gives
                // "a,你好", and three entries give "a,3条短语".
                if (phrase.content == null || phrase.content.size() == 0) {
                    result = keyword + ",未设置";
                } else if (phrase.content.size() == 1) {
                    result = keyword + "," + (String) phrase.content.get(0);
                } else {
                    result = keyword + "," + phrase.content.size() + "条短语";
                }
                // 已匹配的短语不再参与后续查找
                cc.remove(i);
                // Removing at i and returning at once means the loop never reads past the
                // shortened list.
                return result;
            }
        }
        // If no phrase matches, the same "未设置" text is used as for a phrase without content.
        return keyword + ",未设置";
    }

    /**
     * First checks input-way states in which enter does not act normally. Otherwise it names the
     * editor's IME action. It mirrors getEnterLabel with longer texts, and buildXKeys passes both
     * to createKeyWithHint.
     */
    public String getEnterHint() {
        int way = InputWaySwitcher.getInstance(service).currentWay;
        boolean panelEnabled = service.editorPanel.isActive();

        // Ways 1 and 8 with the panel active report enter as unavailable. Ways 2, 3 and 7 with the
        // panel active report "提交英文". Way 5 with buffered half-braille input and way 6 with
        // non-empty composing text are unavailable too. Any other case falls through to the action
        // switch.
        switch (way) {
            case 1:
            case 8:
                if (panelEnabled) {
                    return "回车不可用";
                }
                break;
            case 2:
            case 7:
                if (panelEnabled) {
                    return "提交英文";
                }
                break;
            case 3:
                if (service.editorPanel.isActive()) {
                    return "提交英文";
                }
                break;
            case 5:
                {
                    // Checks the buffered count only when the handler is a HalfBrailleMode. Other
                    // handlers fall through to the action switch.
                    KeyInputHandler inputHandler = service.keyboardView.keyboardAction;
                    if (inputHandler instanceof HalfBrailleMode && ((HalfBrailleMode) inputHandler).getBufferedCount() > 0) {
                        return "回车不可用";
                    }
                    break;
                }
            case 6:
                // TextUtils.isEmpty treats both null and "" as empty, so either one falls through
                // to the action switch.
                if (!TextUtils.isEmpty(service.keyboardView.keyboardAction.composing)) {
                    return "回车不可用";
                }
                break;
            default:
                break;
        }

        // Action ids come from SystemHelper using the service's current editorInfo. Anything
        // outside the six listed actions, including IME_ACTION_NONE and IME_ACTION_UNSPECIFIED,
        // reaches the default case.
        int action = SystemHelper.getImeActionId(service.editorInfo);
        switch (action) {
            case EditorInfo.IME_ACTION_GO:
                return "前往";
            case EditorInfo.IME_ACTION_SEARCH:
                return "搜索";
            case EditorInfo.IME_ACTION_SEND:
                return "发送";
            case EditorInfo.IME_ACTION_NEXT:
                return "下一项";
            case EditorInfo.IME_ACTION_DONE:
                return "完成";
            case EditorInfo.IME_ACTION_PREVIOUS:
                return "上一项";
            default:
                // With no specific action, the ImeSettings flag decides between the shortcut-send
                // hint and plain "回车".
                if (ImeSettings.getInstance(service).pressEnterRunsShortcutSend) {
                    return "快捷发送";
                }
                return "回车";
        }
    }

    /**
     * Returns 2003 in exactly the states that getEnterHint reports as unavailable, and
     * KeyEvent.KEYCODE_ENTER (66) in all others. Ways 2, 3 and 7 keep 66 even though their label
     * becomes "提交".
     */
    public int getEnterKeyCode() {
        int way = InputWaySwitcher.getInstance(service).currentWay;
        boolean panelEnabled = service.editorPanel.isActive();
        service.editorPanel.isActive();
        // Unlike the hint and label, the code does not depend on the editor's IME action, so
        // action keys such as 搜索 still send KEYCODE_ENTER.
        switch (way) {
            case 1:
            case 8:
                if (panelEnabled) {
                    return 2003;
                }
                break;
            case 5:
                {
                    KeyInputHandler inputHandler = service.keyboardView.keyboardAction;
                    if (inputHandler instanceof HalfBrailleMode) {
                        HalfBrailleMode halfBrailleMode = (HalfBrailleMode) inputHandler;
                        if (halfBrailleMode.getBufferedCount() != 0) {
                            return 2003;
                        }
                    }
                }
                break;
            case 6:
                if (!TextUtils.isEmpty(service.keyboardView.keyboardAction.composing)) {
                    return 2003;
                }
                break;
            default:
                break;
        }
        // Reached after every break above, whatever the editor action.
        return KeyEvent.KEYCODE_ENTER;
    }

    /**
     * Short label for the enter key. It follows the same branches as getEnterHint, but ways 1 and
     * 8 with the panel active and the unavailable cases in ways 5 and 6 all show "回车".
     */
    public String getEnterLabel() {
        int way = InputWaySwitcher.getInstance(service).currentWay;
        boolean panelEnabled = service.editorPanel.isActive();
        switch (way) {
            case 1:
            case 8:
                if (panelEnabled) {
                    return "回车";
                }
                break;
            case 2:
            case 3:
            case 7:
                if (panelEnabled) {
                    return "提交";
                }
                break;
            case 5:
                {
                    KeyInputHandler inputHandler = service.keyboardView.keyboardAction;
                    if (inputHandler instanceof HalfBrailleMode) {
                        HalfBrailleMode halfBrailleMode = (HalfBrailleMode) inputHandler;
                        if (halfBrailleMode.getBufferedCount() > 0) {
                            return "回车";
                        }
                    }
                }
                break;
            case 6:
                if (!TextUtils.isEmpty(service.keyboardView.keyboardAction.composing)) {
                    return "回车";
                }
                break;
            default:
                break;
        }
        // The same action mapping as getEnterHint, except that NEXT and PREVIOUS show the English
        // "Next" and "PREV".
        int action = SystemHelper.getImeActionId(service.editorInfo);
        switch (action) {
            case EditorInfo.IME_ACTION_GO:
                return "前往";
            case EditorInfo.IME_ACTION_SEARCH:
                return "搜索";
            case EditorInfo.IME_ACTION_SEND:
                return "发送";
            case EditorInfo.IME_ACTION_NEXT:
                return "Next";
            case EditorInfo.IME_ACTION_DONE:
                return "完成";
            case EditorInfo.IME_ACTION_PREVIOUS:
                return "PREV";
            default:
                // "快捷" is the short form of the "快捷发送" hint chosen by the same flag.
                boolean pressEnterRunsShortcutSend = ImeSettings.getInstance(service).pressEnterRunsShortcutSend;
                return pressEnterRunsShortcutSend ? "快捷" : "回车";
        }
    }

    /**
     * True only when the service's pendingAction is exactly 1. Every layout also requires
     * editorPanel.isActive() before swapping in the 前 and 后 move keys.
     */
    public boolean isCursorMode() {
        return service.pendingAction == 1;
    }

    /**
     * Twenty-one keys for the stroke page built by buildPunctuationPage: a five-key punctuation
     * column, then a 4×4 grid of stroke, wildcard, 分词, colon and semicolon, delete, enter and
     * clear keys, and the space row.
     */
    public LinkedList<KeyDefinition> buildPunctuationKeys() {
        LinkedList<KeyDefinition> btns = new LinkedList<>();

        // 符号列
        btns.add(KeyDefinition.createTextKey("，", 10082));    // 逗号
        btns.add(KeyDefinition.createTextKey("。", 10082));    // 句号
        btns.add(KeyDefinition.createTextKey("？", 10082));    // 问号
        btns.add(KeyDefinition.createTextKey("！", 10082));    // 感叹号
        btns.add(KeyDefinition.createTextKey("~", 10082));    // 波浪线

        // Line 1: 笔画
        btns.add(KeyDefinition.createSymbolWithFlags("1", "一", 49, true, false)); // (1)
        // Stroke keys 1 to 5 carry codes 49 to 53, and the wildcard key 54. The stroke text is
        // only the symbol shown on the key.
        btns.add(KeyDefinition.createSymbolWithFlags("2", "|", 50, true, false)); //(2)
        btns.add(KeyDefinition.createSymbolWithFlags("3", "丿 ", 51, true, false)); // (3)
        btns.add(KeyDefinition.createKeyWithFlags(("删除"), 67, true, false)); // 删除

        // Line 2
        btns.add(KeyDefinition.createSymbolKey("4", "丶", 52)); // (4)
        btns.add(KeyDefinition.createSymbolKey("5", "ㄥ ", 53)); // (5)
        // (6) 通配符
        btns.add(KeyDefinition.createSymbolKeyWithHint("6", "通配",
                "通配", 54)); // 通配符
        // Enter sits at the end of grid row 2, the same position as in the T9 and English nine-key
        // grids.
        btns.add(KeyDefinition.createKeyWithHint(getEnterLabel(), getEnterHint(), getEnterKeyCode()));

        // Line 3
        btns.add(KeyDefinition.createSymbolKeyWithHint("7", "分词", "分词", 39)); // 分词
        // ":" and ";" share code 10088, unlike the 10082 used by the punctuation column.
        btns.add(KeyDefinition.createSymbolKey("8", ":", 10088)); // (8)
        btns.add(KeyDefinition.createSymbolKey("9", ";", 10088)); // (9)
        btns.add(KeyDefinition.createKeyWithHint(("清空"), "清空候选", 2104));

        // Line 4: 中/前 空格 符/后 数字
        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint("前", "左移", 11000));
        } else {
            btns.add(KeyDefinition.createKeyWithHint("中", "英文", 1002));
        }

        btns.add(KeyDefinition.createTextKey(("空格"), 62));

        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint("后", "右移", 11001));
        } else {
            btns.add(KeyDefinition.createKeyWithHint(("符"), ("符号"), 1000));
        }

        btns.add(KeyDefinition.createKeyWithHint("数字", "数字", 1001));

        return btns;
    }

    /**
     * Writes t9Page, replacing any page that buildT9Page left there. The geometry is the same as
     * buildT9Page.
     */
    public KeyDrawer buildPunctuationPage() {
        t9Page = new KeyDrawer();

        int fullHeight = KeyboardLayoutConfig.screenHeight;
        int keyboardHeight = KeyboardLayoutConfig.keyboardHeight;

        LinkedList<KeyDefinition> btns = buildPunctuationKeys();
        LinkedList<Rect> rectList = t9Page.getRects();

        // Calculate 9-square grid layout
        int emojiWidth = ScreenUtils.dpToPx(service, 60.0f);
        // Five column rows of (keyboardHeight - offsetY)/5, one for each punctuation key.
        int buttonHeight = (keyboardHeight - KeyboardLayoutConfig.offsetY) / 5;

        // COL0: 左侧符号列
        rectList.add(new Rect(KeyboardLayoutConfig.keyGap, topOffset, KeyboardLayoutConfig.keyGap + emojiWidth, buttonHeight + topOffset));
        for (int i = 0; i < 4; i++) {
            Rect lastRect = rectList.getLast();
            rectList.add(new Rect(lastRect.left, lastRect.bottom, lastRect.right, lastRect.bottom + buttonHeight));
        }

        // COL1-4: 4x4 按键
        int keyWidth = (fullHeight - emojiWidth - KeyboardLayoutConfig.keyGap * 2) / 4;
        // Grid width divides screenHeight minus the column and both gaps into four. Row height is
        // a quarter of keyboardHeight - 2*offsetY.
        int keyHeight = (keyboardHeight - KeyboardLayoutConfig.offsetY * 2) / 4;

        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                rectList.add(new Rect(KeyboardLayoutConfig.keyGap + emojiWidth, topOffset,
                        KeyboardLayoutConfig.keyGap + keyWidth + emojiWidth, keyHeight + topOffset));
            } else {
                rectList.add(new Rect(KeyboardLayoutConfig.keyGap + emojiWidth, keyHeight * i + topOffset,
                        KeyboardLayoutConfig.keyGap + keyWidth + emojiWidth, (i + 1) * keyHeight + topOffset));
            }
            for (int j = 0; j < 3; j++) {
                Rect lastRect = rectList.getLast();
                rectList.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyWidth, lastRect.bottom));
            }
        }

        // 按区域数量逐一写回按键
        for (int i = 0; i < rectList.size(); i++) {
            // Needs at least 21 keys, which buildPunctuationKeys always returns.
            KeyDefinition keyDef = btns.get(i);
            btns.set(i, keyDef);
        }

        t9Page.setRects(rectList);
        t9Page.setKeys(btns);
        return t9Page;
    }

    /**
     * Sixteen keys for buildNumberPage's 4×4 grid, arranged so that each column holds one column
     * of dots: 1/4 on row 1, 2/5 on row 2 and 3/6 on row 3. The dot keys carry codes 49 to 54 in
     * that list order.
     */
    public LinkedList<KeyDefinition> buildNumberKeys() {
        LinkedList<KeyDefinition> btns = new LinkedList<>();

        // 数字面板 - Line 1
        btns.add(KeyDefinition.createKeyWithHint(("1"), ("一点"), 49)); // 1
        btns.add(KeyDefinition.createKeyWithHint(("4"), ("四点"), 52)); // 4
        // The separator key is always present here. The numeric and left-dot layouts show it only
        // while half-braille input is buffered.
        btns.add(KeyDefinition.createKeyWithFlags("分隔", 2000,
            true, false)); // 分隔
        btns.add(KeyDefinition.createKeyWithFlags("删除", 67, true, false)); // Delete

        btns.add(KeyDefinition.createKeyWithHint(("2"), ("二点"), 50)); // 2
        btns.add(KeyDefinition.createKeyWithHint(("5"), ("五点"), 53)); // 5
        // The clear key here uses code 1007, not the 2104 of the T9 and stroke layouts.
        btns.add(KeyDefinition.createKeyWithHint(("清空"), ("清空候选"), 1007)); // 清空

        btns.add(KeyDefinition.createKeyWithHint(getEnterLabel(), getEnterHint(), getEnterKeyCode())); // Enter

        // 数字面板 - Line 3
        btns.add(KeyDefinition.createKeyWithHint(("3"), ("三点"), 51)); // 3
        btns.add(KeyDefinition.createKeyWithHint(("6"), ("六点"), 54)); // 6
        btns.add(KeyDefinition.createKeyWithHint(("符"), ("符号"), 1000)); // 符号面板
        btns.add(KeyDefinition.createKeyWithHint(("数字"), ("数字"), 1001)); // 数字面板

        // 中间行：前导、空格、后随
        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint(("前"), ("左移"), 11000));
        } else {
            btns.add(KeyDefinition.createTextKey(("，"), 10082));
        }

        btns.add(KeyDefinition.createTextKey(("空格"), 62));

        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint(("后"), ("右移"), 11001));
        } else {
            btns.add(KeyDefinition.createTextKey(("。"), 10082));
        }

        btns.add(KeyDefinition.createKeyWithHint(("中"), ("英文"), 1002));

        return btns;
    }

    /**
     * Category codes 0 to 3 are their list positions, so the code equals the index of the rect
     * that buildCategoryPage stacks for the key.
     */
    public final LinkedList<KeyDefinition> buildCategoryKeys() {
        LinkedList<KeyDefinition> btns = new LinkedList<>();

        // Categories: 0=常用, 1=中文, 2=英文, 3=网络
        btns.add(KeyDefinition.createTextKey(("常用"), 0)); // 常用
        btns.add(KeyDefinition.createTextKey(("中文"), 1)); // 中文
        btns.add(KeyDefinition.createTextKey(("英文"), 2)); // 英语
        btns.add(KeyDefinition.createTextKey(("网络"), 3)); // 网络

        return btns;
    }

    /**
     * A single column of square buttons. Unlike the other pages, it places rects at the origin
     * without topOffset or keyGap.
     */
    public KeyDrawer buildCategoryPage() {
        categoryPage = new KeyDrawer();

        LinkedList<CharSequence> symbolLabels = new LinkedList<>();
        LinkedList<KeyDefinition> btns = buildCategoryKeys();

        LinkedList<Rect> rectList = new LinkedList<>();
        // The height includes the candidate strip, so the button size grows with both
        // keyboardHeight and candidateHeight.
        int fullHeight = KeyboardLayoutConfig.keyboardHeight + KeyboardLayoutConfig.candidateHeight;

        // With keyboardHeight 800 and candidateHeight 100, ewidth is 180 and buttonWidth is (900 -
        // 180) / 5 = 144, giving one square button per key, stacked from (0, 0) down.
        int ewidth = fullHeight / 5;
        int buttonWidth = (fullHeight - ewidth) / 5;

        // 纵向排列的分类按钮
        rectList.add(new Rect(0, 0, buttonWidth + 0, buttonWidth));
        // Adds one rect fewer than the number of keys, because the first rect was already added,
        // so there is exactly one rect per category. An empty key list would still leave one rect.
        for (int i = 0; i < btns.size() - 1; i++) {
            Rect lastRect = rectList.getLast();
            rectList.add(new Rect(lastRect.left, lastRect.top + buttonWidth, lastRect.right, lastRect.bottom + buttonWidth));
        }

        // The rect list here is a new LinkedList passed in through setRects, not the one returned
        // by getRects().
        categoryPage.setRects(rectList);
        categoryPage.setKeys(btns);
        return categoryPage;
    }

    /**
     * Same 4×4 geometry as buildNumberPage. The flag chooses between the left-dot keys and the
     * default numeric keys, and both return 16 entries.
     */
    public KeyDrawer buildNumericPage(boolean useLeftDots) {
        // Stored before building, so numericMode shows which variant numericPage last held.
        numericMode = useLeftDots;
        numericPage = new KeyDrawer();

        int keyboardLandscapeKeyWidth = (KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2) / 4;
        int keyboardLandscapeKeyHeight = (KeyboardLayoutConfig.keyboardHeight - KeyboardLayoutConfig.offsetY * 2) / 4;

        LinkedList<KeyDefinition> btns;
        // Both key sets read the handler's buffered count and cursor mode at build time, so the
        // separator key and the move keys appear only if those states held when the page was
        // built.
        if (useLeftDots) {
            btns = buildLeftDotKeys();
        } else {
            btns = buildNumericKeys();
        }
        LinkedList<Rect> rectList = numericPage.getRects();
        // Rects are added row by row, so key i lands in row i/4 and column i%4.
        for (int i = 0; i < 4; i++) {
            rectList.add(new Rect(KeyboardLayoutConfig.keyGap, keyboardLandscapeKeyHeight * i + topOffset, keyboardLandscapeKeyWidth + KeyboardLayoutConfig.keyGap, keyboardLandscapeKeyHeight * (i + 1) + topOffset));
            for (int j = 0; j < 3; j++) {
                Rect lastRect = rectList.getLast();
                rectList.add(new Rect(lastRect.right, lastRect.top, lastRect.right + keyboardLandscapeKeyWidth, lastRect.bottom));
            }
        }

        // Needs at least 16 keys. Each of the two builders returns exactly 16.
        for (int i = 0; i < rectList.size(); i++) {
            btns.set(i, btns.get(i));
        }
        numericPage.setRects(rectList);
        numericPage.setKeys(btns);
        return numericPage;
    }

    /**
     * Sixteen keys, the same layout as buildNumericKeys but with the 1, 2 and 3 dots and their
     * combinations. The dot keys again carry codes 49 to 55 in order.
     */
    public LinkedList<KeyDefinition> buildLeftDotKeys() {
        LinkedList<KeyDefinition> btns = new LinkedList<>();

        // 数字盘 - Line 1
        btns.add(KeyDefinition.createKeyWithHint(("1"), ("一点"), 49)); // 1
        btns.add(KeyDefinition.createKeyWithHint(("2"), ("二点"), 50)); // 2
        btns.add(KeyDefinition.createKeyWithHint(("3"), ("三点"), 51)); // 3
        btns.add(KeyDefinition.createTextKey("删除", 67)); // Delete

        btns.add(KeyDefinition.createKeyWithHint(("12"), ("一二点"), 52)); // 12
        btns.add(KeyDefinition.createKeyWithHint(("13"), ("一三点"), 53)); // 13
        btns.add(KeyDefinition.createKeyWithHint(("23"), ("二三点"), 54)); // 23
        btns.add(KeyDefinition.createKeyWithHint(getEnterLabel(), getEnterHint(), getEnterKeyCode()));

        btns.add(KeyDefinition.createKeyWithHint(("123"), ("一二三点"), 55)); // 123
        btns.add(KeyDefinition.createTextKey(("空半方"), 2002)); // 空半方

        // 半方点字模式下有缓存内容时显示分隔键
        KeyInputHandler inputHandler = service.keyboardView.keyboardAction;
        // Same rule as buildNumericKeys: the separator key is used only when a HalfBrailleMode
        // handler has a nonzero buffered count, and either branch adds one key.
        if (inputHandler instanceof HalfBrailleMode && ((HalfBrailleMode) inputHandler).getBufferedCount() != 0) {
            btns.add(KeyDefinition.createKeyWithHint("分隔", "分隔", 2000));
        } else {
            btns.add(KeyDefinition.createKeyWithHint(("符"), ("符号"), 1000));
        }

        btns.add(KeyDefinition.createTextKey(("数字"), 1001));

        // 中间行：前导、空格、后随
        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint(("前"), ("左移"), 11000));
        } else {
            btns.add(KeyDefinition.createTextKey("，", 10082));
        }

        btns.add(KeyDefinition.createTextKey(("空格"), 62));

        if (isCursorMode() && service.editorPanel.isActive()) {
            btns.add(KeyDefinition.createKeyWithHint(("后"), ("右移"), 11001));
        } else {
            btns.add(KeyDefinition.createTextKey("。", 10082));
        }

        btns.add(KeyDefinition.createKeyWithHint(("中"), ("英文"), 1002));

        return btns;
    }
}
