/*
 * Static helpers for the input method service. They read and write keyboard, voice and input-way
 * preferences, query the focused editor through its InputConnection, and send broadcasts about
 * touch-exploration and half-screen state. Voice input goes through buildVoiceCandidates, which
 * lays out the on-keyboard voice buttons, and normalizeVoiceText, which rewrites recognized text
 * according to several preference flags. The cursor and text queries all build on one
 * extracted-text snapshot from getExtractedText, and they fall back to -1 or "" when no connection
 * exists. The geometry checks share the static padding and size values in KeyboardLayoutConfig,
 * and the default dictionary import is guarded by a local isImport flag that the import callback
 * sets.
 */
package com.wellelor.input_sogou.utlis;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import androidx.annotation.Nullable;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.CandidateWordBean;
import com.wellelor.input_sogou.bean.CombinationKeyBean;
import com.wellelor.input_sogou.bean.CustomPhrasesBean;
import com.wellelor.input_sogou.service.ImeService;
import com.google.gson.reflect.TypeToken;
import com.evrovan.speech.voice.VoiceInputSettingManager;
import com.sohu.inputmethod.sdk.base.BaseInterfaceImpl;
import com.sohu.inputmethod.sdk.base.OnImportCellBinCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import app.ime.core.AssociateConfig;
import app.ime.core.ImeSettings;
import app.ime.core.KeyboardLayoutConfig;
import app.ime.input.InputWaySwitcher;
import ime.ImeOperations;

/**
 * Holds only static methods and no fields, so every call works from the service, the preferences
 * and KeyboardLayoutConfig as they are at that moment.
 */
public class ImeUtils {

    public static boolean checkOverflow(ImeService imeService, float y) {
        // Together the two checks return true exactly when y + paddingTop >= paddingBottom. For
        // example, with paddingTop 10, paddingBottom 50 and y 40, top is 50, which is not greater
        // than 50, but the second check gives 40 + 10 - 50 = 0 >= 0, so the result is true.
        float top = y + KeyboardLayoutConfig.paddingTop;
        float bottom = KeyboardLayoutConfig.paddingBottom;
        if (top > bottom)
            return true;
        return isAdjustedNonNegative(y);
    }

    public static ArrayList<CandidateWordBean> buildVoiceCandidates(ImeService service, boolean z) {
        // i is the top edge of the voice buttons, just below the candidate strip plus the vertical
        // offset.
        int i = KeyboardLayoutConfig.candidateHeight + KeyboardLayoutConfig.offsetY;
        ArrayList localArrayList = new ArrayList();
        // item1 is a row unit: a quarter of the keyboard height left after two candidate heights.
        // For example, keyboardHeight 800 and candidateHeight 100 give (800 - 200) / 4 = 150.
        int item1 = (KeyboardLayoutConfig.keyboardHeight - KeyboardLayoutConfig.candidateHeight * 2) / 4;
        // item3 is the usable width inside a keyGap margin on both sides. For example,
        // keyboardArea 1080 and keyGap 20 give 1040.
        int item3 = KeyboardLayoutConfig.keyboardArea - KeyboardLayoutConfig.keyGap * 2;
        // The first row is 2.7 row units tall, so with item1 150 its bottom is i + 405. The int
        // cast truncates any fraction.
        int firstRowBottom = (int) (i + 2.7D * item1);
        // The first button is always added at index 0. When z is true it spans the full width,
        // otherwise only the left half, for example from 20 to 540 with item3 1040.
        Object localObject = new CandidateWordBean();
        ((CandidateWordBean) localObject).rect = new Rect(KeyboardLayoutConfig.keyGap, i,
                z ? KeyboardLayoutConfig.keyGap + item3 : item3 / 2 + KeyboardLayoutConfig.keyGap, firstRowBottom);
        ((CandidateWordBean) localObject).index = 0;
        ((CandidateWordBean) localObject).roundPaddingRect = new RectF(
                ((CandidateWordBean) localObject).rect.left + KeyboardLayoutConfig.keyRowGap,
                ((CandidateWordBean) localObject).rect.top + KeyboardLayoutConfig.keyRowGap,
                ((CandidateWordBean) localObject).rect.right - KeyboardLayoutConfig.keyRowGap,
                ((CandidateWordBean) localObject).rect.bottom - KeyboardLayoutConfig.keyRowGap);
        ((CandidateWordBean) localObject).text = service.getString(R.string.cancel_action);
        // Only the z layout gives the cancel button a different spoken description; the two-button
        // layout reuses the cancel label.
        int j = R.string.up_hand_cancel_voice_input;
        if (!z)
            j = R.string.cancel_action;
        ((CandidateWordBean) localObject).des = service.getString(j);
        localArrayList.add(localObject);
        // In the two-button layout a stop button fills the right half. Its left edge equals the
        // cancel button's right edge, so the hit areas neither overlap nor leave a gap. This
        // button gets no des value.
        if (!z) {
            localObject = new CandidateWordBean();
            ((CandidateWordBean) localObject).rect = new Rect(
                    KeyboardLayoutConfig.keyGap + item3 / 2, i, item3 + KeyboardLayoutConfig.keyGap,
                    firstRowBottom);
            ((CandidateWordBean) localObject).index = 1;
            ((CandidateWordBean) localObject).roundPaddingRect = new RectF(
                    ((CandidateWordBean) localObject).rect.left + KeyboardLayoutConfig.keyRowGap,
                    ((CandidateWordBean) localObject).rect.top + KeyboardLayoutConfig.keyRowGap,
                    ((CandidateWordBean) localObject).rect.right - KeyboardLayoutConfig.keyRowGap,
                    ((CandidateWordBean) localObject).rect.bottom - KeyboardLayoutConfig.keyRowGap);
            ((CandidateWordBean) localObject).text = service.getString(R.string.stop_recognizer);

            localArrayList.add(localObject);
        }
        // The last button spans the full width below the first row and is 1.3 row units tall, for
        // example 195 pixels when item1 is 150. Its index follows the buttons before it: 1 when z
        // is true, 2 otherwise.
        localObject = new CandidateWordBean();
        ((CandidateWordBean) localObject).rect = new Rect(KeyboardLayoutConfig.keyGap, firstRowBottom,
                item3 + KeyboardLayoutConfig.keyGap, (int) (firstRowBottom + item1 * 1.3D));
        ((CandidateWordBean) localObject).index = (z ? 1 : 2);
        ((CandidateWordBean) localObject).roundPaddingRect = new RectF(
                ((CandidateWordBean) localObject).rect.left + KeyboardLayoutConfig.keyRowGap,
                ((CandidateWordBean) localObject).rect.top + KeyboardLayoutConfig.keyRowGap,
                ((CandidateWordBean) localObject).rect.right - KeyboardLayoutConfig.keyRowGap,
                ((CandidateWordBean) localObject).rect.bottom - KeyboardLayoutConfig.keyRowGap);
        ((CandidateWordBean) localObject).text = service.getString(R.string.speaking);

        localArrayList.add(localObject);
        // The list holds two buttons when z is true and three when it is false, ordered by index.
        return localArrayList;
    }

    public static void handleVoiceBack(ImeService imeService, boolean cursorToStart) {
        // When cursorToStart is true this calls moveCursorRight, which sends one right key unless
        // the cursor is at the end or the text is empty.
        if (cursorToStart) {
            moveCursorRight(imeService);
        } else if (getCursorPosition(imeService) > 0) {
            imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
        }
        // The delayed message is posted on both paths, even when no key was sent.
        imeService.sendDelayedMessage(1);
    }

    public static void moveCursorRight(ImeService imeService) {
        // States 1 (cursor at the end) and -2 (empty text) block the move. States 0 and -1 still
        // send the key, and -1 also covers the case where the state could not be read.
        int i = getCursorState(imeService);
        if ((i > 0) || (i == -2)) {
            return;
        }
        imeService.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);
    }

    public static void applyCursorDefaultEnd(ImeService imeService) {
        try {
            // The setting defaults to true, so the cursor moves to the end unless the user turned
            // this off.
            boolean b = (boolean) SharedPrefsUtils.getPreferenceValue(imeService, "ime_config_file",
                    imeService.getString(R.string.pref_cursor_defalut_end), true);
            if (b) {
                ImeOperations.moveCursorToEndAndNotify(imeService, false);
            }
        } catch (Exception e) {
            // Any exception from reading the preference or moving the cursor is printed and
            // ignored, and the cursor stays where it was.
            e.printStackTrace();
        }
    }

    public static void sendTouchExplorationState(Context paramContext, boolean paramBoolean) {
        Intent localIntent = new Intent();
        // This uses the same action as sendExplorationStateWithSearch, but it carries the
        // hard_keyboard_editing_state extra instead of exploration_state, so receivers must tell
        // the two apart by their extras.
        localIntent.setAction("com.wellelor.action.TOUCH_EXPLORATION");
        localIntent.putExtra("hard_keyboard_editing_state", paramBoolean);
        // 32 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES and 268435456 is
        // Intent.FLAG_RECEIVER_FOREGROUND, so stopped apps still receive the broadcast and it is
        // delivered at foreground priority.
        localIntent.addFlags(32);
        localIntent.addFlags(268435456);
        paramContext.sendBroadcast(localIntent);
    }

    public static void sendExplorationState(Context paramContext, boolean paramBoolean) {
        sendExplorationStateWithSearch(paramContext, paramBoolean, false, null);
    }

    public static void sendExplorationStateWithSearch(Context paramContext, boolean paramBoolean,
            boolean paramSearch, String[] paramArrayOfString) {
        Intent localIntent = new Intent("com.wellelor.action.TOUCH_EXPLORATION");
        localIntent.putExtra("exploration_state", paramBoolean);
        localIntent.addFlags(32);
        localIntent.addFlags(268435456);
        // The search extras are attached only when paramSearch is true. Otherwise
        // paramArrayOfString is ignored, which is why sendExplorationState can pass null.
        if (paramSearch) {
            localIntent.putExtra("search_send", true);
            localIntent.putExtra("search_key", paramArrayOfString);
        }
        paramContext.sendBroadcast(localIntent);

    }

    public static float offsetByPadding(float y) {
        // For example, with y 40, paddingTop 10 and paddingBottom 50 the result is 0.
        return y + KeyboardLayoutConfig.paddingTop - KeyboardLayoutConfig.paddingBottom;
    }

    public static float adjustXForService(ImeService service, float x) {
        // Returns x shifted by paddingTop minus paddingBottom, the same vertical offset that
        // offsetByPadding applies.
        return offsetByPadding(x);
    }

    public static void applySpeechAreaLanguage(ImeService imeService) {
        VoiceInputSettingManager.Language language;
        // The language is stored as a string code that defaults to "0".
        String area = (String) SharedPrefsUtils.getPreferenceValue(imeService, "ime_config_file",
                imeService.getString(R.string.pref_key_speech_area), "0");
        switch (area) {
            case "1":
                language = VoiceInputSettingManager.Language.ENGLISH;
                break;
            case "2":
                language = VoiceInputSettingManager.Language.CANTONESE;
                break;
            case "0":
            // A missing or unrecognized code falls through to Putonghua, the same as "0".
            default:
                language = VoiceInputSettingManager.Language.PUTONGHUA;
        }
        VoiceInputSettingManager.getInstance().setVoiceInputLanguage(imeService, language);
    }

    public static void announceInputWay(ImeService imeService) {
        String text = null;
        // While gesture mode is on, the password keyboard title is announced whatever input way is
        // stored.
        if (imeService.keyboardView.gestureEnabled) {
            text = imeService.getString(R.string.password_keyboard);
        } else {
            int currentInputWay = ImeSettings.getInstance(imeService).getCurrentInputWay();
            // Each input-way code maps to one title. Any code not listed, for example 4 or 9,
            // leaves text null and nothing is spoken.
            switch (currentInputWay) {
                case 11:
                    text = imeService.getString(R.string.title_input_way_english9_gaps);
                    break;
                case 10:
                    text = imeService.getString(R.string.title_input_way_english9);
                    break;
                case 8:
                    text = imeService.getString(R.string.title_input_way_bihua);
                    break;
                case 7:
                    text = imeService.getString(R.string.title_input_way_wubi);
                    break;
                case 6:
                    text = imeService.getString(R.string.title_input_way_full_braille);
                    break;
                case 5:
                    text = imeService.getString(R.string.title_input_way_half_braille);
                    break;
                case 3:
                    text = imeService.getString(R.string.title_input_way_english26);
                    break;
                case 2:
                    // Codes 2 and 1 each have a double-pinyin and a full-pinyin title, chosen by
                    // the double-pinyin setting.
                    if (ImeSettings.getInstance(imeService).isDoublePinyinEnabled()) {
                        text = imeService.getString(R.string.title_input_way_double_py26);
                        break;
                    } else {
                        text = imeService.getString(R.string.title_input_way_full_py26);
                        break;
                    }
                case 1:
                    if (ImeSettings.getInstance(imeService).isDoublePinyinEnabled()) {
                        text = imeService.getString(R.string.title_input_way_double_py9);
                        break;
                    } else
                        text = imeService.getString(R.string.title_input_way_full_py9);
                    break;
            }
        }
        if (text != null) {
            imeService.speak(text);
        }
    }

    public static void speakSpelledText(ImeService service, String paramString) {
        StringBuilder localStringBuilder = new StringBuilder();
        char[] arrayOfChar = paramString.toCharArray();
        int i = 0;
        // Appends a space after every char, so "ab" is spoken as "a b " and a reader says each
        // character separately.
        while (i < arrayOfChar.length) {
            localStringBuilder.append(arrayOfChar[i]);
            localStringBuilder.append(" ");
            i += 1;
        }
        service.speak(localStringBuilder.toString());
    }

    public static String[] splitByLength(String source, int chunkLength) {
        // A null or empty source, or a chunk length of 0 or less, gives a one-element array that
        // holds source itself, which may be null.
        if (source == null || source.length() == 0 || chunkLength <= 0) {
            return new String[] { source };
        }

        // The chunk count is rounded up so a short remainder gets its own chunk. For example,
        // "abcdefg" with 3 gives ceil(7 / 3) = 3 chunks: "abc", "def" and "g".
        int length = (int) Math.ceil((double) source.length() / chunkLength);
        String[] result = new String[length];

        for (int i = 0; i < length; i++) {
            int start = i * chunkLength;
            // Math.min cuts the last chunk at the end of the string so substring never goes past
            // it.
            int end = Math.min(start + chunkLength, source.length());
            result[i] = source.substring(start, end);
        }
        return result;
    }

    public static void handleEditorAction(ImeService service) {
        // Any open composer panel is closed first, so the mode changes below start from a clean
        // state.
        if (service.getComposerHelper().getActiveMode() != 0)
            service.getComposerHelper().closeAllPanels();
        int i = service.inputType;
        // Input type class: number, phone or datetime
        switch (i & 0xF) {
            case 4:
            case 3:
            case 2:
                // Every branch calls updateInputWayState first, and then the number, phone and
                // datetime classes override that with direct input.
                updateInputWayState(service);
                service.getComposerHelper().switchToDirectInput();
                break;
            default:
                // Input type variations: uri, email, password, visible password, web password
                switch (i & 0xFF0) {
                    case 224:
                    case 144:
                    case 128:
                    case 32:
                    case 16:
                        updateInputWayState(service);
                        // For password-like fields, the special device switches to direct input,
                        // while other devices switch on gesture mode, which announceInputWay then
                        // reports as the password keyboard.
                        if (DeviceUtils.isSpecialDevice())
                            service.getComposerHelper().switchToDirectInput();
                        else
                            service.keyboardView.setGestureMode(true);
                        break;
                    default:
                        updateInputWayState(service);
                        break;
                }
                break;
        }
    }

    public static void updateInputWayState(ImeService service) {
        // Reapplies the stored input way, so the switcher's currentWay matches the settings again
        // after a temporary mode.
        int inputWay = ImeSettings.getInstance(service).getCurrentInputWay();
        InputWaySwitcher.getInstance(service).switchWay(inputWay);
    }

    public static void commitIfComposing(ImeService service) {
        // Only input ways 1, 2, 5 and 6 commit through the editor panel; other ways do nothing
        // here.
        if (isTextInputWay(service))
            service.editorPanel.commitEnter();
    }

    public static void vibrateRecordStart(ImeService service) {
        Vibrator localVibrator = (Vibrator) service.getSystemService("vibrator");
        // The pattern comes from an int resource array and is copied into a long array because
        // Vibrator.vibrate takes longs.
        int[] arrayOfInt = service.getResources().getIntArray(R.array.record_start_pattern);
        long[] arrayOfLong = new long[arrayOfInt.length];
        int i = 0;
        while (i < arrayOfInt.length) {
            arrayOfLong[i] = arrayOfInt[i];
            i += 1;
        }
        // A repeat index of -1 plays the pattern once. In the array, the first value is a delay
        // and the values after it alternate between on and off durations.
        localVibrator.vibrate(arrayOfLong, -1);
    }

    public static void setHalfScreenMode(ImeService imeService, boolean enable) {
        // Delegates without voice extras, so voiceParams is never read on this path.
        sendHalfScreenModeBroadcast(imeService, enable, false, null);
    }

    public static void sendHalfScreenModeBroadcast(ImeService imeService, boolean enable,
            boolean sendVoice, String[] voiceParams) {
        Intent localIntent = new Intent("com.wellelor.action.CHANGE_HALF_SCREEN_MODE");
        // A showing hover window is closed only when half-screen mode is turned on, not when it
        // is turned off.
        if (enable && imeService.inputStateManager.popupShowing)
            imeService.inputStateManager.enableHoverMode(false);
        // Voice extras are attached only when sendVoice is true.
        if (sendVoice) {
            localIntent.putExtra("search_send", true);
            localIntent.putExtra("search_key", voiceParams);
        }
        localIntent.putExtra("displayId", 10086);
        localIntent.putExtra("left", 0);
        // The band runs from paddingBottom to paddingBottom + totalHeight, so its height is
        // totalHeight. For example, paddingBottom 1200 and totalHeight 600 give top 1200 and
        // bottom 1800. The right extra is set from screenHeight.
        localIntent.putExtra("right", KeyboardLayoutConfig.screenHeight);
        localIntent.putExtra("top", KeyboardLayoutConfig.paddingBottom);
        localIntent.putExtra("bottom", KeyboardLayoutConfig.totalHeight + KeyboardLayoutConfig.paddingBottom);
        localIntent.putExtra("enable_half_screen_mode", enable);
        // setFlags replaces all flags, so unlike the exploration broadcasts this one carries only
        // FLAG_INCLUDE_STOPPED_PACKAGES and not FLAG_RECEIVER_FOREGROUND.
        localIntent.setFlags(32);
        imeService.sendBroadcast(localIntent);
    }

    public static boolean isChineseInputWay(ImeService service) {
        // Java matches a switch by value, not by order, so the leading default only catches codes
        // other than 8, 7, 6, 5, 2 and 1, which return true.
        switch (InputWaySwitcher.getInstance(service).currentWay) {
            default:
                return false;
            case 8:
            case 7:
            case 6:
            case 5:
            case 2:
            case 1:
                break;
        }
        return true;
    }

    public static boolean isTextInputWay(ImeService service) {
        int j = InputWaySwitcher.getInstance(service).currentWay;
        // Returns true for 1, 2, 5 and 6. It accepts the same codes as isChineseInputWay except 7
        // and 8.
        if ((j != 1) && (j != 2) && (j != 5) && (j != 6))
            return false;
        return true;
    }

    public static void clearCandidates(ImeService service) {
        // The announcement is spoken first. Then the composing input and the candidates are reset,
        // and the view is invalidated so the keyboard redraws without the old candidates.
        service.speak(service.getString(R.string.clear_candidate));
        service.editorPanel.resetInput();
        service.editorPanel.resetCandidates();
        service.keyboardView.invalidateView();
    }

    public static boolean isWithinRange(float y) {
        float top = y + KeyboardLayoutConfig.paddingTop;
        float bottom = KeyboardLayoutConfig.paddingBottom;
        float offsetY = KeyboardLayoutConfig.offsetY;
        // True when y + paddingTop >= paddingBottom + offsetY. This is stricter than
        // isAdjustedNonNegative by offsetY when offsetY is positive.
        return (top - bottom - offsetY) >= 0.0f;
    }

    public static boolean isAdjustedNonNegative(float paramFloat) {
        // Equivalent to y + paddingTop >= paddingBottom.
        return offsetByPadding(paramFloat) >= 0.0f;
    }

    public static String normalizeVoiceText(ImeService service, String text) {
        // Null or empty recognition results become "", so the steps below always work on a string
        // with at least one character.
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Corrects common misrecognitions of product names
        text = text.replace("乐天追书", "悦听追书")
                .replace("乐听追书", "悦听追书")
                .replace("月天追书", "悦听追书")
                .replace("月听追书", "悦听追书")
                .replace("月经追书", "悦听追书")
                .replace("宝义乐听", "示例悦听")
                .replace("宝义乐厅", "示例悦听")
                .replace("宝义越听", "示例悦听")
                .replace("示例乐听", "示例悦听")
                .replace("保义乐厅", "示例悦听")
                .replace("宝音乐听", "示例悦听")
                .replace("宝亿乐听", "示例悦听")
                .replace("宝益乐听", "示例悦听")
                .replace("保义乐听", "示例悦听")
                .replace("快乐宝义", "快乐示例")
                .replace("快乐保一", "快乐示例")
                .replace("快乐宝益", "快乐示例")
                .replace("保一输入法", "示例输入法")
                .replace("宝易输入法", "示例输入法")
                .replace("宝义输入法", "示例输入法")
                .replace("宝一输入法", "示例输入法")
                .replace("保义输入法", "示例输入法")
                .replace("宝义读屏", "示例读屏")
                .replace("宝义毒品", "示例读屏")
                .replace("保一毒品", "示例读屏")
                .replace("宝易读屏", "示例读屏")
                .replace("宝义公司", "示例公司")
                .replace("宝益互动", "示例互动")
                .replace("宝易互动", "示例互动")
                .replace("宝艺互动", "示例互动")
                .replace("保育乐听", "示例悦听")
                .replace("宝育乐听", "示例悦听")
                .replace("保医院听", "示例悦听")
                .replace("宝音乐厅", "示例悦听")
                .replace("毒品", "读屏");

        boolean addPunctuationAutomatically = (boolean) ImeSettings.getInstance(service).getPreference(
                service.getString(R.string.pref_add_punctuation_automatically),
                true);

        boolean noPunctuationAtEnd = (boolean) ImeSettings.getInstance(service).getPreference(
                service.getString(R.string.pref_no_punctuation_at_the_end),
                false);

        // With automatic punctuation off, every character in the class is removed from the whole
        // text.
        if (!addPunctuationAutomatically) {
            text = text.replaceAll("[!()':;',.<>/?~！@#￥%……&(){}‘；：”“'。，、？]", "");
        } else {
            if (noPunctuationAtEnd) {
                // Only the last character is tested. If stripping punctuation from it leaves "",
                // it was punctuation and is dropped, so "你好。" becomes "你好".
                String ending = text.substring(text.length() - 1).replaceAll("[!()':;',.<>/?~！@#￥%……&(){}‘；：”“'。，、？]", "");
                if (ending.equals("")) {
                    text = text.substring(0, text.length() - 1);
                }
            }
        }

        boolean isVoiceInputSymbol = (boolean) ImeSettings.getInstance(service).getPreference(
                service.getString(R.string.pref_voice_input_symbol),
                false);

        // Spoken symbol names are replaced only when at least one title appears in the text. All
        // punctuation is removed first, so the symbols inserted below are the only punctuation
        // left.
        if (isVoiceInputSymbol) {
            String[] symbolTitles = service.getResources().getStringArray(R.array.voice_input_symbol_title);
            String[] symbolValues = service.getResources().getStringArray(R.array.voice_input_symbol_value);

            boolean containsTitle = false;
            for (String title : symbolTitles) {
                if (text.contains(title)) {
                    containsTitle = true;
                    break;
                }
            }

            if (containsTitle) {
                text = text.replaceAll("[!()':;',.<>/?~！@#￥%……&(){}‘；：”“'。，、？]", "");

                // Titles and values are paired by index, so the value array must have an entry for
                // every title, and a title earlier in the array is replaced before the ones after
                // it.
                for (int i = 0; i < symbolTitles.length; i++) {
                    text = text.replace(symbolTitles[i], symbolValues[i]);
                }
            }
        }

        boolean voiceDictToChar = (boolean) ImeSettings.getInstance(service).getPreference(
                service.getString(R.string.pref_voice_dict_to_char),
                true);

        if (voiceDictToChar) {
            // split drops trailing empty strings, so text ending in "的" gives one part and is left
            // unchanged. Text with two or more "的" gives more than two parts and is also left
            // unchanged.
            String[] voiceDictToCharArray = text.split("的");
            // A short description before "的", under 5 characters, followed by one character that
            // the description contains collapses to that character. For example, "弓长张的张" splits
            // into "弓长张" and "张", so the result is "张".
            if ((voiceDictToCharArray.length == 2) &&
                    (voiceDictToCharArray[0].length() > 0) &&
                    (voiceDictToCharArray[0].length() < 5) &&
                    (voiceDictToCharArray[1].length() > 0)) {
                String secondPart = voiceDictToCharArray[1].replaceAll("[!()':;',.<>/?~！@#￥%……&(){}‘；：”“'。，、？]", "");
                if ((secondPart.length() == 1) && voiceDictToCharArray[0].contains(secondPart)) {
                    text = secondPart;
                }
            }
        }

        return text;
    }

    public static boolean isInputEmpty(ImeService service) {
        // No connection and no extracted text both give "", so they count as empty input.
        return TextUtils.isEmpty(getInputText(service));
    }

    public static ArrayList<CombinationKeyBean> loadCombinationKeys(Context context) {
        ArrayList<CombinationKeyBean> defaultList = new ArrayList<>();
        // The default key combinations are read from a raw JSON resource bundled with the app.
        InputStream inputStream = context.getResources().openRawResource(R.raw.combination_key_default_setting);
        try {
            String jsonString = FileUtils.readStreamToString(inputStream);

            ArrayList<CombinationKeyBean> parsedList = JsonUtils.fromJsonString(jsonString,
                    new TypeToken<ArrayList<CombinationKeyBean>>() {
                    });
            // A null parse result or any exception while reading or parsing gives an empty list,
            // never null.
            if (parsedList != null) {
                return parsedList;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return defaultList;
    }

    public static CustomPhrasesBean findCustomPhrase(ImeService service, int keyCode, String keyName) {
        // Returns the first phrase that matches both the key name and the key code, or null when
        // none matches.
        ArrayList<CustomPhrasesBean> phrases = ImeSettings.getInstance(service).getCustomPhrases();

        if (phrases.size() > 0) {
            int size = phrases.size();

            for (int i = 0; i < size; i++) {
                CustomPhrasesBean phrase = phrases.get(i);
                if (phrase.key.equals(keyName) && phrase.keyCode == keyCode)
                    return phrase;
            }
        }

        return null;
    }

    public static int getCursorPosition(ImeService service) {
        ExtractedText localText =
                getExtractedText(service);
        if (localText == null) {
            // -1 means no editor text could be read; callers treat it the same as a cursor at
            // position 0.
            return -1;
        }
        return localText.selectionStart;
    }

    // Returns -2 for empty text, -1 when unknown or at the start, 1 at the end, 0 in between
    public static int getCursorState(ImeService service) {
        EditorInfo localEditorInfo = service.getCurrentInputEditorInfo();
        // An inputType of 0 is InputType.TYPE_NULL, meaning the editor does not take text, so the
        // state is reported as unknown.
        if ((localEditorInfo == null) || (localEditorInfo.inputType == 0))
            return -1;
        InputConnection localInputConnection = service.getCurrentInputConnection();
        if (localInputConnection == null)
            return -1;
        CharSequence localCharSequence1 = localInputConnection.getTextBeforeCursor(1, 0);
        CharSequence localCharSequence2 = localInputConnection.getTextAfterCursor(1, 0);
        ExtractedText localText = getExtractedText(service);
        if (localText == null)
            return -1;
        // Non-empty text is checked before the cursor neighbours. Text with nothing before the
        // cursor gives -1, text with nothing after it gives 1, and text on both sides gives 0. An
        // empty field gives -2 no matter what the neighbour queries returned.
        if (localText.text.toString().length() > 0) {
            if (TextUtils.isEmpty(localCharSequence1)) {
                return -1;
            }
            if (TextUtils.isEmpty(localCharSequence2)) {
                return 1;
            }
            return 0;
        }
        return -2;
    }

    public static ArrayList<Integer> getEnabledInputWays(ImeService imeService) {
        ArrayList localArrayList = new ArrayList();
        SharedPreferences localSharedPreferences = ImeSettings.getInstance(imeService).getPreferences();

        // Defaults when a preference is unset: nine-key pinyin, 26-key pinyin, 26-key English and
        // full braille are on, and the others are off.
        boolean py9Enabled = ((Boolean) SharedPrefsUtils.getPreferenceValueFrom(localSharedPreferences,
                imeService.getString(R.string.pref_input_way_py9), true)).booleanValue();
        boolean py26Enabled = ((Boolean) SharedPrefsUtils.getPreferenceValueFrom(localSharedPreferences,
                imeService.getString(R.string.pref_input_way_py26), true)).booleanValue();
        boolean english26Enabled = ((Boolean) SharedPrefsUtils.getPreferenceValueFrom(localSharedPreferences,
                imeService.getString(R.string.pref_input_way_english26), true)).booleanValue();
        boolean english9Enabled = ((Boolean) SharedPrefsUtils.getPreferenceValueFrom(localSharedPreferences,
                imeService.getString(R.string.pref_input_way_english9), false)).booleanValue();
        boolean halfBrailleEnabled = ((Boolean) SharedPrefsUtils.getPreferenceValueFrom(localSharedPreferences,
                imeService.getString(R.string.pref_input_way_half_braille), false)).booleanValue();
        boolean fullBrailleEnabled = ((Boolean) SharedPrefsUtils.getPreferenceValueFrom(localSharedPreferences,
                imeService.getString(R.string.pref_input_way_full_braille), true)).booleanValue();
        boolean wubiEnabled = ((Boolean) SharedPrefsUtils.getPreferenceValueFrom(localSharedPreferences,
                imeService.getString(R.string.pref_input_way_wubi), false)).booleanValue();
        boolean bihuaEnabled = ((Boolean) SharedPrefsUtils.getPreferenceValueFrom(localSharedPreferences,
                imeService.getString(R.string.pref_input_way_bihua), false)).booleanValue();
        // The list follows this add order, not numeric order, so with all defaults it is [1, 2, 3,
        // 6]. Code 11 is never added.
        if (py9Enabled)
            localArrayList.add(Integer.valueOf(1));
        if (py26Enabled)
            localArrayList.add(Integer.valueOf(2));
        if (english26Enabled)
            localArrayList.add(Integer.valueOf(3));
        if (english9Enabled)
            localArrayList.add(Integer.valueOf(10));
        if (wubiEnabled)
            localArrayList.add(Integer.valueOf(7));
        if (bihuaEnabled)
            localArrayList.add(Integer.valueOf(8));
        if (halfBrailleEnabled)
            localArrayList.add(Integer.valueOf(5));
        if (fullBrailleEnabled) {
            localArrayList.add(Integer.valueOf(6));
        }
        return localArrayList;
    }

    public static ExtractedText getExtractedText(ImeService service) {
        ExtractedTextRequest localExtractedTextRequest = new ExtractedTextRequest();
        // Flags 0 asks for a one-time snapshot without GET_EXTRACTED_TEXT_MONITOR, so the editor
        // sends no later updates.
        localExtractedTextRequest.flags = 0;
        if (service.getCurrentInputConnection() == null)
            return null;
        // This can still return null when the editor cannot provide extracted text, which callers
        // must handle.
        return service.getCurrentInputConnection().getExtractedText(
                localExtractedTextRequest, 0);
    }

    /**
     * Maps KEYCODE_0 to KEYCODE_9 onto "0" to "9". Any other code gives "", so inputDigit then
     * commits an empty string.
     */
    public static String digitForKeyCode(int keyCode) {
        switch (keyCode) {
            case 7:
                return "0";
            case 8:
                return "1";
            case 9:
                return "2";
            case 10:
                return "3";
            case 11:
                return "4";
            case 12:
                return "5";
            case 13:
                return "6";
            case 14:
                return "7";
            case 15:
                return "8";
            case 16:
                return "9";
        }
        return "";
    }

    public static String getInputText(ImeService imeService) {
        ExtractedText extractedText = getExtractedText(imeService);
        String text = "";
        // The extracted text covers the field's content, not only the part before the cursor.
        if (extractedText != null)
            text = extractedText.text.toString();
        return text;
    }

    public static String getOrCreateUuid(Context paramContext) {
        String str = (String) SharedPrefsUtils.getPreferenceValue(paramContext, "ime_config_file", "uuid",
                "");
        // A random UUID is generated and stored on the first call only, and later calls return the
        // same stored value.
        if (TextUtils.isEmpty(str)) {
            str = UUID.randomUUID().toString();
            SharedPrefsUtils
                    .putPreferenceValue(paramContext, "ime_config_file", "uuid", str);
        }
        return str;
    }

    public static void importCellDictionary(ImeService imeService, ArrayList<String> importText) {
        BaseInterfaceImpl baseInterfaceImpl = AssociateConfig.getInstance(imeService).getInterfaceImpl();
        // Without an interface implementation the import is skipped silently and the flag stays
        // unset.
        if (baseInterfaceImpl == null)
            return;
        baseInterfaceImpl.importCellDict(imeService, importText,
                new OnImportCellBinCallback() {
                    @Override
                    public void onResult(int result, @Nullable ArrayList<String> results) {
                        // The flag is written whatever the result code is, so after any callback
                        // importDefaultDictionary no longer imports the bundled dictionary.
                        SharedPrefsUtils.putPreferenceValue(imeService, "local",
                                "isImport", true);
                    }
                });
    }

    public static void importDefaultDictionary(ImeService imeService) {
        boolean bool = (boolean) SharedPrefsUtils.getPreferenceValue(
                imeService, "local", "isImport", false);
        // The bundled dictionary is imported only when it has not been marked as imported and an
        // interface implementation exists.
        if ((!bool) && (AssociateConfig
                .getInstance(imeService).getInterfaceImpl() != null)) {
            ArrayList<String> localArrayList = new ArrayList<>();
            // The asset is copied to internal storage first because the import takes file paths. A
            // null path means the copy failed and nothing is imported.
            String sre = FileUtils
                    .copyAssetToInternal(imeService, "accessibility_dict.scel");
            if (sre != null) {
                localArrayList.add(sre);
                importCellDictionary(imeService, localArrayList);
            }
        }
    }

    public static void inputDigit(ImeService imeService, int i) {
        // Key codes outside KEYCODE_0 to KEYCODE_9 commit "".
        imeService.commitWord(digitForKeyCode(i));
    }

    public static boolean isLetterOrDigitKey(int keyCode) {
        // Accepts the inclusive ranges 7 to 16, which are KEYCODE_0 to KEYCODE_9, and 97 to 122.
        return ((keyCode >= 7) && (keyCode <= 16))
                || ((keyCode >= 97) && (keyCode <= 122));
    }

    public static boolean isTallScreen(ImeService imeService) {
        // On API 28 a screen counts as tall when the root window has no bottom system inset.
        if (Build.VERSION.SDK_INT == 28)
            return imeService.keyboardView.getRootWindowInsets()
                    .getSystemWindowInsetBottom() == 0;
        DisplayMetrics localDisplayMetrics = imeService.getResources().getDisplayMetrics();
        // On other levels the physical height-to-width ratio in inches must be at least 1.85. For
        // example, 1080 by 2340 pixels at 400 dpi gives 5.85 / 2.7 = 2.17 and is tall, while 1080
        // by 1920 gives 4.8 / 2.7 = 1.78 and is not.
        float f1 = localDisplayMetrics.widthPixels / localDisplayMetrics.xdpi;
        return localDisplayMetrics.heightPixels / localDisplayMetrics.ydpi / f1 >= 1.85D;
    }

    public static boolean isVolcSpeechEngine(ImeService imeService) {
        String voiceRecognizerEngine = ImeSettings.getInstance(imeService).getVoiceRecognizerEngine();
        // True only for the two engine identifiers compared here; any other engine value gives
        // false.
        return voiceRecognizerEngine.equals("volc_big_model_speech_recognition") || voiceRecognizerEngine.equals("volc_model_speech_recognition");
    }

}
