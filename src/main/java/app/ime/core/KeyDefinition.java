/*
 * Describes one keyboard key: its kind, labels, character sets, key code and flags. Most keys are
 * built through the static factories, which derive the function flag through setKeyCode.
 * createRenderer turns the key's type into a painter for given bounds. nextCharacter and
 * peekCharacter walk the concatenation of primaryChars and secondaryChars, sharing charIndex as
 * their position.
 */
package app.ime.core;

import android.graphics.Rect;
import android.view.KeyEvent;

import com.wellelor.input_sogou.service.ImeService;
import ime.drawing.DualLabelPainter;
import ime.drawing.KeyPainter;
import ime.drawing.Painter;

public class KeyDefinition {

    /**
     * Key kinds: plain text, a symbol with two labels, a drawable resource, and a combined kind.
     * Each *_ALT value is its base plus 100 and renders like its base, except TYPE_COMBO_ALT,
     * which renders as text.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_SYMBOL = 1;
    public static final int TYPE_RESOURCE = 2;
    public static final int TYPE_COMBO = 3;

    public static final int TYPE_TEXT_ALT = 100;
    public static final int TYPE_SYMBOL_ALT = 101;
    public static final int TYPE_RESOURCE_ALT = 102;
    public static final int TYPE_COMBO_ALT = 103;

    public int type;
    public String label;
    public String primaryChars;
    public String secondaryChars;
    public String hint;
    public int keyCode;
    public int resId;
    public boolean locked;
    public boolean toggleable;
    public boolean function;
    /**
     * Text size handed to the text-key painter.
     */
    public final int size = 25;
    /**
     * Position, in primaryChars + secondaryChars, of the character the next nextCharacter call
     * returns.
     */
    public int charIndex = 0;
    public boolean visible = true;

    public KeyDefinition() {
    }

    /**
     * Sets only the type and label, and primaryChars stays null, so getValue falls back to the
     * label.
     */
    public KeyDefinition(int i, String secondary) {
        this.type = i;
        this.label = secondary;
    }

    /**
     * Both label and secondaryChars take the second argument.
     */
    public KeyDefinition(int i, String secondary, String primary) {
        this.label = secondary;
        this.secondaryChars = secondary;
        this.primaryChars = primary;
        this.type = i;
    }

    public KeyDefinition(int i, int i2) {
        this.resId = i2;
        this.type = i;
    }

    /**
     * Type 2 is TYPE_RESOURCE.
     */
    public static KeyDefinition createIconKey(int resId, int keyCode) {
        KeyDefinition key = new KeyDefinition(2, resId);
        key.setKeyCode(keyCode);
        return key;
    }

    public static KeyDefinition createWithType(int resId, int keyCode, int type) {
        KeyDefinition key = new KeyDefinition(type, resId);
        key.setKeyCode(keyCode);
        return key;
    }

    public static KeyDefinition createHinted(int resId, int keyCode, int type, String hint) {
        KeyDefinition key = createWithType(resId, keyCode, type);
        key.setHint(hint);
        return key;
    }

    /**
     * The first argument becomes label, secondaryChars and hint. The second becomes primaryChars,
     * which is what getValue returns.
     */
    public static KeyDefinition createSymbolKey(String label, String labelSecondary, int keyCode) {
        KeyDefinition key = new KeyDefinition(1, label, labelSecondary);
        key.setKeyCode(keyCode);
        key.setHint(label);
        return key;
    }

    public static KeyDefinition createSymbolKeyWithHint(String label, String labelSecondary, String hint, int keyCode) {
        KeyDefinition key = new KeyDefinition(1, label, labelSecondary);
        key.setKeyCode(keyCode);
        key.setHint(hint);
        return key;
    }

    public static KeyDefinition createTextKey(String label, int keyCode) {
        return createKey(label, keyCode, false);
    }

    public static KeyDefinition createKey(String label, int keyCode, boolean toggleable) {
        return createFull(label, label, keyCode, toggleable, false, 0);
    }

    public static KeyDefinition createKeyWithFlags(String label, int keyCode, boolean toggleable, boolean locked) {
        return createFull(label, label, keyCode, toggleable, locked, 0);
    }

    public static KeyDefinition createKeyWithHint(String label, String hint, int keyCode) {
        return createFull(label, hint, keyCode, false, false, 0);
    }

    /**
     * Every label-based factory except createSymbolKey, createSymbolKeyWithHint and
     * createSymbolWithFlags goes through here with type 0, which is TYPE_TEXT.
     */
    public static KeyDefinition createFull(String label, String hint, int keyCode, boolean toggleable, boolean locked, int type) {
        KeyDefinition key = new KeyDefinition(type, label);
        key.setKeyCode(keyCode);
        key.setHint(hint);
        key.setToggleable(toggleable);
        key.setLocked(locked);
        return key;
    }

    public static KeyDefinition createSymbolWithFlags(String label, String labelSecondary, int keyCode, boolean toggleable, boolean locked) {
        KeyDefinition key = new KeyDefinition(1, label, labelSecondary);
        key.setKeyCode(keyCode);
        key.setToggleable(toggleable);
        key.setLocked(locked);
        key.setHint(label);
        return key;
    }

    public void setVisible(boolean b) {
        this.visible = b;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    /**
     * Marks delete, enter and space as function keys, as well as any code above 999; for example,
     * 1000 counts as a function key.
     */
    public void setKeyCode(int keyCode) {
        this.keyCode = keyCode;
        this.function = keyCode == KeyEvent.KEYCODE_DEL
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_SPACE
                || keyCode > 999;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setToggleable(boolean toggleable) {
        this.toggleable = toggleable;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSecondaryChars(String secondary) {
        this.secondaryChars = secondary;
    }

    // 工厂方法
    public Painter createRenderer(ImeService svc, Rect bounds) {
        switch (type) {
            case TYPE_TEXT_ALT:
            case TYPE_TEXT:
            case TYPE_COMBO_ALT:
                return KeyPainter.createTextKey(svc, label, bounds.left, bounds.top, bounds.right, bounds.bottom, size);
            case TYPE_SYMBOL_ALT:
            case TYPE_SYMBOL:
            case TYPE_COMBO:
                return new DualLabelPainter(svc, secondaryChars, primaryChars,
                        bounds.left, bounds.top, bounds.right, bounds.bottom);
            case TYPE_RESOURCE_ALT:
            case TYPE_RESOURCE:
                return KeyPainter.createImageKey(svc, resId, bounds.left, bounds.top, bounds.right, bounds.bottom);
            default:
                return null;
        }
    }

    /**
     * Returns the character at charIndex and advances the index with wraparound. With primary
     * "abc" and secondary "def", six calls return a to f and the seventh returns a again. The
     * concatenation must hold at least one character.
     */
    public char nextCharacter(boolean flag) {
        String meta = primaryChars + secondaryChars;
        char ch = meta.charAt(charIndex);
        charIndex = (charIndex + 1) % meta.length();
        // When flag is true, characters from 'a' up to 'z' drop by 32, so 'a' (97) becomes 'A'
        // (65).
        if (flag && ch >= 'a' && ch <= 'z') {
            ch -= 32;
        }
        return ch;
    }

    /**
     * Looks up the same character as nextCharacter, but advances charIndex only when init is true.
     * Unlike nextCharacter, the 32 subtraction applies when flag is false.
     */
    public char peekCharacter(boolean flag, boolean init) {
        String meta = primaryChars + secondaryChars;
        char ch = meta.charAt(charIndex);
        if (init) {
            charIndex = (charIndex + 1) % meta.length();
        }
        if (!flag && ch > '^' && ch <= 'z') {
            ch -= 32;
        }
        return ch;
    }

    /**
     * Prefers primaryChars, so for symbol keys this is the factory's second argument rather than
     * the label.
     */
    public String getValue() {
        return primaryChars != null ? primaryChars : label;
    }

    public String getHint() {
        return hint;
    }

    public String getPrimaryChars() {
        return primaryChars;
    }

    public int getResId() {
        return resId;
    }

    public int getKeyCode() {
        return keyCode;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public String getSecondaryChars() {
        return secondaryChars;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isToggleable() {
        return toggleable;
    }

    /**
     * Restarts the cycle at the first character of primaryChars + secondaryChars.
     */
    public void resetCharIndex() {
        charIndex = 0;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setPrimaryChars(String primaryChars) {
        this.primaryChars = primaryChars;
    }
}
