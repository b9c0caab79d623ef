package app.ime.core;

import android.content.Context;

import com.sohu.inputmethod.sdk.base.BaseCommons;
import com.sohu.inputmethod.sdk.base.BaseInterfaceImpl;

/**
 * The input engine's mode, as InputWaySwitcher sets it for each input way.
 */
public class ModeState {
    private static ModeState instance;
    private final Context context;
    private BaseCommons.IME_MODE mode = BaseCommons.IME_MODE.PY_QWERTY;

    private ModeState(Context context) {
        this.context = context;
    }

    public static ModeState getInstance(Context context) {
        if (instance == null) {
            instance = new ModeState(context);
        }
        return instance;
    }

    /** The engine AssociateConfig holds; null when it has none. */
    public BaseInterfaceImpl getBaseInterface() {
        return AssociateConfig.getInstance(context).getImpl();
    }

    public BaseCommons.IME_MODE getMode() {
        return mode;
    }

    public void setMode(BaseCommons.IME_MODE mode) {
        this.mode = mode;
        BaseInterfaceImpl base = getBaseInterface();
        if (base != null) {
            base.setIMEMode(mode);
        }
    }
}
