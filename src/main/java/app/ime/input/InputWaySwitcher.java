/*
 * Switches the keyboard between input ways, identified by small integers, in two stages. switchWay
 * records the previous and current way and remembers the last primary and last English way in
 * static fields. It then sets the engine mode and any core parameter, speaks the way's title, and
 * posts the way to wayHandler. The handler later calls applyWay on its looper, which builds that
 * way's key page, gives it to the listener, and resets the core's state and suggestion page size.
 */
package app.ime.input;

import android.os.Handler;
import android.os.Message;

import app.ime.core.KeyDrawer;
import app.ime.core.KeyboardLayoutBuilder;
import app.ime.core.ImeSettings;
import app.ime.core.ModeState;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;
import com.sohu.inputmethod.sdk.base.BaseCommons;
import com.sohu.inputmethod.sdk.base.BaseInterfaceImpl;

public class InputWaySwitcher {

    /**
     * Receives the newly built key page and its way number; applyWay calls it only when a page was
     * built.
     */
    public interface InputWayListener {
        void onWayChanged(KeyDrawer drawer, int way);
    }

    public static InputWaySwitcher instance;

    public ModeState engine;
    public ImeService service;
    public InputWayListener listener;
    /**
     * Built with no Looper argument, so it runs on the looper of the thread that constructed this
     * object; its only message is what 0 carrying the way.
     */
    public Handler wayHandler;

    public static boolean isReady = false;
    public static boolean isAutoSwitchEnabled = false;
    /**
     * Only chooses which title is spoken for way 10.
     */
    public boolean isLowerCase = false;

    /**
     * currentWay stays 0 until the first switchWay call that passes the guards.
     */
    public int previousWay;
    public int currentWay;

    /**
     * Static, so they hold across instances; the defaults are way 2 and way 3, whose spoken titles
     * are the 26-key pinyin and 26-key English ones.
     */
    public static int lastPrimaryWay = 2;
    public static int lastEnglishWay = 3;

    public InputWaySwitcher(ImeService service) {
        this.wayHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                applyWay((int) msg.obj);
                super.handleMessage(msg);
            }
        };
        this.service = service;
        this.engine = ModeState.getInstance(service);
    }

    /**
     * Lazily created singleton; the service argument matters only on the first call.
     */
    public static InputWaySwitcher getInstance(ImeService service) {
        if (instance == null) {
            instance = new InputWaySwitcher(service);
        }
        return instance;
    }

    public void setListener(InputWayListener listener) {
        this.listener = listener;
    }

    public void switchWay(int way) {
        // A negative way or a missing core interface leaves every field untouched and posts no
        // message.
        if (way < 0) return;
        if (engine.getBaseInterface() == null) return;

        // Candidates are cleared for every switch that passes the guards, including way 9 and
        // unknown ways.
        service.editorPanel.resetCandidates();

        previousWay = currentWay;
        currentWay = way;

        // English ways and the number panel are not remembered as the primary way
        if (way != 3
                && way != 10
                && way != 11
                && way != 9) {
            lastPrimaryWay = way;
        }

        // Example: switching to 10 sets lastEnglishWay to 10 and leaves lastPrimaryWay unchanged,
        // while switching to 9 updates neither field.
        if (way == 3
                || way == 10
                || way == 11) {
            lastEnglishWay = way;
        }

        switch (way) {
            // pinyin, 26 keys
            case 2: {
                ImeSettings settings = ImeSettings.getInstance(this.service);
                boolean isDouble = settings.isDoublePinyinEnabled();

                ImeService svc2 = this.service;
                svc2.speak(svc2.getString(isDouble
                        ? R.string.title_input_way_double_py26
                        : R.string.title_input_way_full_py26));

                // Plan "0" is sent when double pinyin is off, and otherwise the plan string from
                // settings; it goes to the core with the matching mode before setMode.
                String plan = "0";
                if (isDouble) {
                    plan = ImeSettings.getInstance(this.service).getDoublePinyinPlan();
                }

                engine.getBaseInterface().setCoreParameter(
                        BaseCommons.CORE_SETTING_PARAM.CN_DOUBLE_INPUT,
                        new Object[]{plan, BaseCommons.IME_MODE.PY_QWERTY});
                engine.setMode(BaseCommons.IME_MODE.PY_QWERTY);
                break;
            }

            // pinyin, 9 keys
            case 1: {
                ImeSettings settings = ImeSettings.getInstance(this.service);
                boolean isDouble = settings.isDoublePinyinEnabled();

                ImeService svc2 = this.service;
                svc2.speak(svc2.getString(isDouble
                        ? R.string.title_input_way_double_py9
                        : R.string.title_input_way_full_py9));

                String plan = "0";
                if (isDouble) {
                    plan = ImeSettings.getInstance(this.service).getDoublePinyinPlan();
                }

                engine.getBaseInterface().setCoreParameter(
                        BaseCommons.CORE_SETTING_PARAM.CN_DOUBLE_INPUT,
                        new Object[]{plan, BaseCommons.IME_MODE.PY_9_KEY});
                engine.setMode(BaseCommons.IME_MODE.PY_9_KEY);
                break;
            }

            case 3: {
                engine.setMode(BaseCommons.IME_MODE.EN_PREDICTION_QWERTY);
                ImeService svc2 = this.service;
                svc2.speak(svc2.getString(R.string.title_input_way_english26));
                break;
            }

            case 10: {
                engine.setMode(BaseCommons.IME_MODE.EN_PREDICTION_9_KEY);
                // isLowerCase changes only the announcement; ways 10 and 11 set the same engine
                // mode.
                if (isLowerCase) {
                    ImeService svc2 = this.service;
                    svc2.speak(svc2.getString(R.string.title_input_way_english9_lower));
                } else {
                    ImeService svc2 = this.service;
                    svc2.speak(svc2.getString(R.string.title_input_way_english9));
                }
                break;
            }

            case 11: {
                engine.setMode(BaseCommons.IME_MODE.EN_PREDICTION_9_KEY);
                ImeService svc2 = this.service;
                svc2.speak(svc2.getString(R.string.title_input_way_english9_gaps));
                break;
            }

            case 8: {
                engine.setMode(BaseCommons.IME_MODE.BIHUA_9_KEY);
                ImeService svc2 = this.service;
                svc2.speak(svc2.getString(R.string.title_input_way_bihua));
                break;
            }

            case 7: {
                engine.setMode(BaseCommons.IME_MODE.WUBI_QWERTY);
                ImeService svc2 = this.service;
                svc2.speak(svc2.getString(R.string.title_input_way_wubi));
                break;
            }

            case 6: {
                engine.setMode(BaseCommons.IME_MODE.PY_QWERTY);
                // Ways 5 and 6 both use 26-key pinyin with the double-input parameter "2" and
                // differ only in their spoken title and in the page applyWay builds.
                engine.getBaseInterface().setCoreParameter(
                        BaseCommons.CORE_SETTING_PARAM.CN_DOUBLE_INPUT, "2",
                        BaseCommons.IME_MODE.PY_QWERTY);
                ImeService svc2 = this.service;
                svc2.speak(svc2.getString(R.string.title_input_way_full_braille));
                break;
            }

            case 5: {
                engine.setMode(BaseCommons.IME_MODE.PY_QWERTY);
                engine.getBaseInterface().setCoreParameter(
                        BaseCommons.CORE_SETTING_PARAM.CN_DOUBLE_INPUT, "2",
                        BaseCommons.IME_MODE.PY_QWERTY);
                ImeService svc2 = this.service;
                svc2.speak(svc2.getString(R.string.title_input_way_half_braille));
                break;
            }

            case 9: {
                // Way 9 sets no engine mode and speaks nothing here; it only asks the composer
                // helper to toggle the number panel.
                service.getComposerHelper().toggleNumberPanel();
                break;
            }

            default:
                break;
        }

        // Dropping any queued way message means only the newest way is applied: switchWay(2) and
        // then switchWay(3) before the looper runs give a single applyWay(3). The zero delay still
        // queues applyWay instead of running it inside this call.
        if (wayHandler.hasMessages(0)) {
            wayHandler.removeMessages(0);
        }
        Message message = new Message();
        message.what = 0;
        message.obj = currentWay;
        wayHandler.sendMessageDelayed(message, 0L);
    }

    /**
     * Ways 9 and 11 also store the way in settings, and way 11 sets caps to locked before its page
     * is built.
     */
    public final void applyWay(int way) {
        KeyDrawer drawer = null;
        switch (way) {
            case 10:
                drawer = KeyboardLayoutBuilder.getInstance(service).buildAbcPage();
                break;
            case 11:
                ImeSettings.getInstance(service).setCurrentInputWay(way);
                CapsLockState.getInstance().capsMode = CapsLockState.STATE_LOCKED;
                drawer = KeyboardLayoutBuilder.getInstance(service).buildAbcPage();
                break;
            case 1:
                drawer = KeyboardLayoutBuilder.getInstance(service).buildT9Page();
                break;
            case 9:
                // Way 9 builds no page, so the listener is not called for it, nor for any unknown
                // way.
                ImeSettings.getInstance(service).setCurrentInputWay(way);
                break;
            case 5:
                drawer = KeyboardLayoutBuilder.getInstance(service).buildNumericPage(true);
                break;
            case 2:
                drawer = KeyboardLayoutBuilder.getInstance(service).buildEnglishPage();
                break;
            case 6:
                drawer = KeyboardLayoutBuilder.getInstance(service).buildNumberPage();
                break;
            case 3:
                drawer = KeyboardLayoutBuilder.getInstance(service).buildLowerPage();
                break;
            case 7:
                drawer = KeyboardLayoutBuilder.getInstance(service).buildLetterPage();
                break;
            case 8:
                drawer = KeyboardLayoutBuilder.getInstance(service).buildPunctuationPage();
                break;
            default:
                break;
        }

        if (listener != null && drawer != null) {
            listener.onWayChanged(drawer, way);
        }

        // This runs for every way, with or without a page: the core, filter and suggestion state
        // are reset together by OR-ing the three flag values, and the suggestion page size is set
        // to 32.
        BaseInterfaceImpl base = ModeState.getInstance(service).getBaseInterface();
        base.reset(BaseCommons.RESET_TYPE.RESET_CORE.realValue
                | BaseCommons.RESET_TYPE.RESET_FILTER.realValue
                | BaseCommons.RESET_TYPE.RESET_SUGGESTION.realValue);
        base.setSuggestionPageSize(32);
    }
}
