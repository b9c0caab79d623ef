/*
 * Holds the caps mode (off, shift or locked) in one lazily created instance, read and written
 * directly through the public capsMode field by the caps handler and the input-way switcher.
 */
package app.ime.input;

public class CapsLockState {

    public static final int STATE_OFF = 0;
    public static final int STATE_SHIFT = 1;
    public static final int STATE_LOCKED = 2;

    public static CapsLockState instance;
    public int capsMode = STATE_OFF;

    public static CapsLockState getInstance() {
        if (instance == null) {
            instance = new CapsLockState();
        }
        return instance;
    }

    public boolean isCapsOff() {
        return capsMode == STATE_OFF;
    }

    public boolean isUpperCase() {
        return !isCapsOff();
    }

    public void reset() {
        instance.capsMode = STATE_OFF;
    }
}
