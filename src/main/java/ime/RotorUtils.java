/*
 * Static helpers shared by both rotor windows. They load and filter the default item list, fix
 * item labels, route hardware keys to the gesture delegate, and turn an item value into an action.
 * dispatchKey acts only while isRotorReady reports the delegate paused: keypad keys become setMode
 * indices, and other keys go to handleKeyAction. executeAction maps a RotorBean value to an
 * operation, an activity or a mode change. executeByName instead builds an ImeAction in package
 * ime from its simple class name through reflection.
 */
package ime;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.activity.MainSettingActivity;
import com.wellelor.input_sogou.activity.SpeechSettingActivity;
import com.wellelor.input_sogou.bean.RotorBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.DeviceUtils;
import com.wellelor.input_sogou.utlis.FileUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.ArrayList;

import app.ime.core.ImeSettings;

public class RotorUtils {

    /**
     * Prepended to names in createRotorAction, so "HideKeyboardAction" resolves to
     * ime.HideKeyboardAction.
     */
    public static final String ROTOR_PACKAGE_PREFIX = "ime.";

    /**
     * Matches case 20 in executeAction, which closes the IME; the other ROTOR_ values likewise
     * index that switch, for example 28 runs undo and 7 moves the cursor to the start.
     */
    public static final int ROTOR_CLOSE_IME = 20;

    public static final int ROTOR_SELECT_KEYBOARD = 19;

    public static final int ROTOR_FULL_SCREEN = 17;

    public static final int ROTOR_EDIT_MODE = 10;

    public static final int ROTOR_DOUBLE_PINYIN = 16;

    public static final int ROTOR_SELECT_ALL = 23;

    public static final int ROTOR_UNDO = 28;

    public static final int ROTOR_CURSOR_TO_START = 7;

    public static final int ROTOR_CURSOR_TO_END = 13;

    /**
     * Returns only entries whose sdkVersion is at most the device API level; for example, an entry
     * with sdkVersion 29 is dropped on API 28. A null parse or any exception gives an empty list,
     * so callers never receive null.
     */
    public static ArrayList<RotorBean> loadDefaultRotorList(Context context) {
        InputStream inputStream = context.getResources().openRawResource(R.raw.rotor_list);
        ArrayList<RotorBean> list = null;
        try {
            list = JsonUtils.fromJsonString(FileUtils.readStreamToString(inputStream), new TypeToken<ArrayList<RotorBean>>() {
            });
            if (list != null) {
                ArrayList<RotorBean> result = new ArrayList<>();
                for (RotorBean rotorBean : list) {
                    if (Build.VERSION.SDK_INT >= rotorBean.sdkVersion) {
                        result.add(rotorBean);
                    }
                }
                return result;
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Renames in place: each item whose name equals the custom phrases setting title gets the
     * keyboard title, and all other items keep their names.
     */
    public static void localizeItemNames(Context context, ArrayList<RotorBean> list) {
        for (int i2 = 0; i2 < list.size(); i2++) {
            if (list.get(i2).itemName.equals(context.getString(R.string.custom_phrases_setting_title))) {
                list.get(i2).itemName = context.getString(R.string.custom_phrases_keyboard_setting_title);
            }
        }
    }

    /**
     * Nothing happens unless the delegate reports paused. Keypad keys select by index: KEYCODE_1
     * gives 0, so the delegate's setMode(0) runs. Any other key falls through to handleKeyAction.
     */
    public static void dispatchKey(ImeService imeService, int keyCode) {
        if (isRotorReady(imeService)) {
            int index = keyCodeToIndex(imeService, keyCode);
            if (index >= 0) {
                imeService.inputStateManager.getGestureController().gestureDelegate.setMode(index);
            } else {
                handleKeyAction(imeService, keyCode);
            }
        }
    }

    /**
     * Back resets the delegate, DPAD_CENTER stops it, and up and down call setLocked with false
     * and true. Every other key code is ignored.
     */
    public static void handleKeyAction(ImeService imeService, int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                imeService.inputStateManager.getGestureController().gestureDelegate.reset();
                return;
            case KeyEvent.KEYCODE_ENTER:
                // Enter is ignored unless DeviceUtils reports a special device; on one, it falls
                // through to DPAD_CENTER and stops the delegate.
                if (!DeviceUtils.isSpecialDevice()) return;
            case KeyEvent.KEYCODE_DPAD_CENTER:
                imeService.inputStateManager.getGestureController().gestureDelegate.stop();
                return;
            case KeyEvent.KEYCODE_DPAD_UP:
                imeService.inputStateManager.getGestureController().gestureDelegate.setLocked(false);
                return;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                imeService.inputStateManager.getGestureController().gestureDelegate.setLocked(true);
                return;
            default:
                return;
        }
    }

    /**
     * Returns false when no input state manager exists yet; otherwise it passes on the delegate's
     * paused state.
     */
    public static boolean isRotorReady(ImeService service) {
        if (service.inputStateManager != null) {
            return service.inputStateManager.getGestureController().gestureDelegate.isPaused();
        }
        return false;
    }

    /**
     * Follows a phone keypad read row by row: 1 to 9 give 0 to 8, star gives 9, 0 gives 10 and
     * pound gives 11. Any other key gives -1, which dispatchKey treats as a non-selection key.
     */
    public static int keyCodeToIndex(ImeService service, int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                return 10;
            case KeyEvent.KEYCODE_1:
                return 0;
            case KeyEvent.KEYCODE_2:
                return 1;
            case KeyEvent.KEYCODE_3:
                return 2;
            case KeyEvent.KEYCODE_4:
                return 3;
            case KeyEvent.KEYCODE_5:
                return 4;
            case KeyEvent.KEYCODE_6:
                return 5;
            case KeyEvent.KEYCODE_7:
                return 6;
            case KeyEvent.KEYCODE_8:
                return 7;
            case KeyEvent.KEYCODE_9:
                return 8;
            case KeyEvent.KEYCODE_STAR:
                return 9;
            case KeyEvent.KEYCODE_POUND:
                return 11;
            default:
                return -1;
        }
    }

    /**
     * Passing fromRotor true enables the spoken cues that some cases play before acting.
     */
    public static void executeRotor(ImeService service, int index) {
        executeAction(service, index, true);
    }

    /**
     * The index is a RotorBean value. fromRotor only decides whether cases 19, 24, 25, 27 and 29
     * speak a label first. Indices outside 0 to 31 do nothing.
     */
    public static void executeAction(ImeService service, int index, boolean fromRotor) {
        switch (index) {
            case 0:
                ImeOperations.readSmsVerificationCode(service);
                break;
            case 1:
                ImeOperations.sendEditorText(service);
                break;
            case 2:
                ImeOperations.uploadClipboardToCloud(service);
                break;
            case 3:
                ImeOperations.selectAllAndCopy(service);
                break;
            case 4:
                ImeOperations.deleteTextAfterCursor(service);
                break;
            case 5:
                ImeOperations.pasteFromClipboard(service);
                break;
            case 6:
                startIntentActivity(service, new Intent(service, MainSettingActivity.class));
                break;
            case 7:
                ImeOperations.moveCursorToStart(service);
                break;
            case 8:
                ImeOperations.openClipboardActivity(service);
                break;
            case 9:
                ImeOperations.downloadCloudClipboard(service);
                break;
            case 10:
                ImeOperations.resetCursor(service);
                break;
            case 11:
                ImeOperations.setEditorFlag(service, true);
                break;
            case 12:
                ImeOperations.resetEditor(service);
                break;
            case 13:
                ImeOperations.moveCursorToEnd(service);
                break;
            case 14:
                ImeOperations.deleteBeforeCursor(service);
                break;
            case 15:
                ImeOperations.deleteAllPrecedingText(service);
                break;
            case 16:
                ImeOperations.toggleDoublePinMode(service);
                break;
            case 17:
                ImeOperations.toggleFullScreen(service);
                break;
            case 18:
                ImeOperations.toggleCandidateView(service);
                break;
            case 19:
                if (fromRotor) {
                    service.speak(service.getString(R.string.select_keyboard));
                }
                // The panel is toggled only when the active mode is not 2, so picking this while
                // already in mode 2 leaves the mode as it is instead of toggling away.
                if (service.getComposerHelper().getActiveMode() != 2) {
                    service.getComposerHelper().togglePinyinPanel();
                }
                break;
            case 20:
                ImeOperations.closeIme(service);
                break;
            case 21:
                ImeOperations.resetModeAndHide(service);
                break;
            case 22:
                ImeOperations.enterEditMode(service);
                break;
            case 23:
                ImeOperations.selectAllText(service);
                break;
            case 24:
                if (fromRotor) {
                    service.speak(service.getString(R.string.clip_keyboard));
                }
                ImeOperations.enterAccountMode(service);
                break;
            case 25:
                if (fromRotor) {
                    service.speak(service.getString(R.string.custom_phrases_list));
                }
                ImeOperations.enterSpeakMode(service);
                break;
            case 26:
                ImeOperations.sendQuickSendItems(service);
                break;
            case 27:
                if (fromRotor) {
                    service.speak(service.getString(R.string.emoji_keyboard));
                }
                ImeOperations.enterMoveMode(service);
                break;
            case 28:
                // Undo is skipped silently when no edit recorder exists.
                if (service.editActionRecorder != null) {
                    service.editActionRecorder.undo();
                }
                break;
            case 29:
                if (fromRotor) {
                    service.speak(service.getString(R.string.ai_keyboard));
                }
                ImeOperations.enterTypingMode(service);
                break;
            case 30:
                service.inputStateManager.getGestureController().textEditor.toggleEditMode();
                break;
            case 31:
                // The IME closes first, then the speech settings activity starts with the given
                // flags and a clickKey extra naming the entry to open.
                ImeOperations.closeIme(service);
                Intent intent = new Intent(service, SpeechSettingActivity.class);
                intent.addFlags(872448000);
                intent.putExtra("clickKey", "voice_recognizer_engine");
                service.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * A null or empty name, or a name that does not resolve to a usable class, results in no
     * action.
     */
    public static void executeByName(ImeService service, String name) {

        if (TextUtils.isEmpty(name)) {
            return;
        }

        ImeAction action = createRotorAction(name);

        if (action == null) {
            return;
        }

        action.execute(service);
    }


    public static ImeAction createRotorAction(String name) {
        try {
            // Any failure returns null: a missing class, a class that is not an ImeAction, or one
            // without an accessible no-argument constructor. For example, "HideKeyboardAction"
            // creates an instance that toggles the pinyin panel.
            return (ImeAction) Class.forName(ROTOR_PACKAGE_PREFIX + name).newInstance();
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * Mutates the bean and returns that same bean. For the three toggle values, the label names
     * the state the toggle leads to: exit edit while editing, all pinyin while double pinyin is
     * on, half screen while the hover view shows. Other values keep their labels.
     */
    public static RotorBean refreshItemName(ImeService service, RotorBean bean) {
        switch (bean.value) {
            case 10:
                bean.itemName = service.getString(service.inputStateManager.getGestureController().textEditor.isEditing() ? R.string.exit_edit_model : R.string.join_in_edit_model);
                break;
            case 16:
                bean.itemName = service.getString(ImeSettings.getInstance(service).isDoublePinyinEnabled() ? R.string.all_pinyin : R.string.double_pinyin);
                break;
            case 17:
                bean.itemName = service.getString(service.inputStateManager.isHoverViewShown() ? R.string.half_screen : R.string.full_screen);
                break;
        }
        return bean;
    }

    public static void refreshItemNames(ImeService service, ArrayList<RotorBean> beans) {
        for (int i2 = 0; i2 < beans.size(); i2++) {
            refreshItemName(service, beans.get(i2));
        }
    }

    public static void startIntentActivity(ImeService context, Intent intent) {
        // setFlags replaces any flags already on the intent with NEW_TASK, which starting an
        // activity from a service context requires.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
