// Stand-in for the vendor input-engine SDK (com.sohu.inputmethod.sdk.base), whose native core cannot be had:
// the constants the project passes to and reads from the engine (BaseInterfaceImpl).
package com.sohu.inputmethod.sdk.base;

public class BaseCommons {

    /** Engine key codes: the 9-key pinyin digits are the digit characters, backspace is BS. */
    public enum KEYCODE_PY9 {
        PY9_ABC('2'), PY9_DEF('3'), PY9_GHI('4'), PY9_JKL('5'), PY9_MNO('6'), PY9_PQRS('7'), PY9_TUV('8'), PY9_WXYZ('9');
        public final int realValue;

        KEYCODE_PY9(int realValue) {
            this.realValue = realValue;
        }
    }

    public enum KEYCODE_FUNCTION {
        FUNCTION_BACKSPACE(8);
        public final int realValue;

        KEYCODE_FUNCTION(int realValue) {
            this.realValue = realValue;
        }
    }

    public enum ACTION_TYPE {
        COMMIT, COMMIT_ENTER, RESETINPUT, BACKSPACE, SINGLE_FILTER, REMOVE_SINGLE_FILTER, SYLLABLE_FILTER, CAPSLOCK
    }

    public enum COMPOSING_STATE {
        STATE_EMPTY, STATE_BEING_EMPTY, STATE_COMPOSING
    }

    public enum IME_MODE {
        PY_QWERTY, PY_9_KEY, EN_PREDICTION_QWERTY, EN_PREDICTION_9_KEY, BIHUA_9_KEY, WUBI_QWERTY
    }

    /** Bits for BaseInterfaceImpl.reset(int). */
    public enum RESET_TYPE {
        RESET_CORE(1), RESET_FILTER(2), RESET_SUGGESTION(4);
        public final int realValue;

        RESET_TYPE(int realValue) {
            this.realValue = realValue;
        }
    }

    /** CN_DOUBLE_INPUT takes (plan, IME_MODE): plan "0" is full pinyin, "1".."6" the double pinyin plans. */
    public enum CORE_SETTING_PARAM {
        CN_DOUBLE_INPUT
    }

    public enum REQUEST_TYPE {
        SYNC_CONTACT_DICT
    }

    public enum RESPONSE_CODE {
        RESPONSE_SUCCESS, RESPONSE_FAILED
    }
}
