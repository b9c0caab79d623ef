/*
 * Collects static commands for the input method service, each taking the ImeService and acting on
 * its current editor, panels, settings or account. Most read text through ImeUtils or the current
 * InputConnection, change it, and then announce the outcome with service.speak. The class keeps no
 * state of its own; mode, selection and screen state live in the service's inputStateManager, its
 * composer helper and the settings singletons. The two cloud methods return before the request
 * completes and speak from the ResponseCallback once the server answers.
 */
package ime;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;

import androidx.annotation.NonNull;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.UserDetailsBean;
import com.wellelor.input_sogou.clip.ClipActivity;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.ImeUtils;
import com.wellelor.input_sogou.utlis.JsonUtils;
import com.wellelor.input_sogou.utlis.PasteHandler;
import com.wellelor.input_sogou.utlis.SharedPrefsUtils;
import com.wellelor.input_sogou.utlis.SystemHelper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ime.core.AssociateConfig;
import app.ime.core.ImeSettings;
import app.ime.core.KeyboardLayoutConfig;
import app.ime.core.UserSession;
import app.ime.input.PanelController;
import feedback.FeedbackManager;
import app.net.ApiRequests;
import app.network.ResponseCallback;
import text.TextNormalizer;

/**
 * 输入法操作辅助类.
 */
public class ImeOperations {
    /**
     * 规范化后朗读当前编辑框里的内容.
     */
    public static void sendEditorText(ImeService service) {

        String editText;
        // When service.qqFlag is set the text comes from chatHelper.loadTextSource instead of the
        // input field; either way it is normalized before it is spoken.
        if (service.qqFlag) {
            editText = service.chatHelper.loadTextSource();
        } else {
            editText = ImeUtils.getInputText(service);
        }
        service.speak(TextNormalizer.normalize(editText));
    }

    /**
     * 显示/隐藏候选框
     */
    public static void toggleCandidateView(ImeService service) {
        // With the voice panel in front this can only close it, and the general toggle is skipped.
        if (service.getComposerHelper().getActiveMode() == PanelController.MODE_VOICE) {
            // A non-null voicePanel is taken as the panel showing; in voice mode with no panel the
            // method does nothing.
            boolean showing = service.getComposerHelper().voicePanel != null;
            if (showing) {
                service.getComposerHelper().closeVoicePanel();
            }
            return;
        }
        // In any other mode the call goes to toggleVoicePanel.
        service.getComposerHelper().toggleVoicePanel(false);
    }

    /**
     * 复制输入框内容到云端
     */
    public static void uploadClipboardToCloud(ImeService service) {
        UserDetailsBean userDetailsBean = UserSession.getUserDetails(service);
        // Without user details the method returns without speaking.
        if (userDetailsBean == null) return;
        ExtractedText extractedText = ImeUtils.getExtractedText(service);
        // The extracted text only confirms there is an editor to read; the uploaded Content is
        // read again through getInputText.
        if (extractedText == null) {
            service.speak(service.getString(R.string.cloud_copy_failure));
            return;
        }

        HashMap<String, Object> bodyMap = new HashMap<>();
        bodyMap.put("Mode", 2);
        bodyMap.put("Content", ImeUtils.getInputText(service));

        // The request is asynchronous: an error speaks the message passed to onError, and success
        // speaks a fixed confirmation.
        ApiRequests.postJson(service, "https://user.example/UserStorage/Api/SetCloudTxtTransmit", bodyMap, new ResponseCallback(service) {
            @Override
            public void onError(Throwable throwable, int code, String message) {
                service.speak(message);
            }

            @Override
            public void onSuccess(Object data, int code, String message) {
                service.speak(context.getString(R.string.cloud_copy_susscess));
            }
        });
    }

    /**
     * 在输入框中粘贴云端粘贴板中内容
     */
    public static void downloadCloudClipboard(ImeService service) {
        UserDetailsBean userDetailsBean = UserSession.getUserDetails(service);
        // As with the upload, no user details means no request and no speech.
        if (userDetailsBean == null) return;
        ApiRequests.postWithoutBody(service, "https://user.example/UserStorage/Api/GetCloudTxtTransmit", new ResponseCallback<String>(service) {
            @Override
            public void onError(Throwable throwable, int code, String message) {
                service.speak(message);
            }

            @Override
            public void onSuccess(String content, int code, String message) {
                // An empty or null reply speaks the no-record message and inserts nothing.
                if (TextUtils.isEmpty(content)) {
                    service.speak(context.getString(R.string.no_fast_record));
                } else {
                    // The pasted message is spoken only when commitWordWithRecord reports success;
                    // a failed commit is silent.
                    if (service.commitWordWithRecord(content, 1)) {
                        service.speak(context.getString(R.string.pasted));
                    }
                }
            }
        });
    }

    /**
     * 全拼/双拼输入模式切换
     */
    public static void toggleDoublePinMode(ImeService service) {
        // value is the setting before the flip, so the spoken text names the new mode: true means
        // double pinyin was on and full pinyin is now active.
        boolean value = ImeSettings.getInstance(service).isDoublePinyinEnabled();
        ImeSettings.getInstance(service).setDoublePinyinEnabled(!value);

        // AssociateConfig is reloaded after the new value is stored, and then its current scheme
        // is set again.
        AssociateConfig.getInstance(service).reload();
        service.speak(service.getString(value ? R.string.already_switch_to_all_pin : R.string.already_switch_to_double_pin));
        AssociateConfig.getInstance(service).setScheme(AssociateConfig.getInstance(service).getCurrentScheme());

    }

    /**
     * 切换全屏状态
     */
    public static void toggleFullScreen(ImeService service) {
        // A shown hover view leads to the half-screen branch: hover mode off, exploration state
        // sent as true, screen state 1 stored when the top window state is kept, and pendingAction
        // set to 1.
        if (service.inputStateManager.isHoverViewShown()) {
            service.inputStateManager.enableHoverMode(false);

            service.speak(service.getString(R.string.half_screen));

            ImeUtils.sendExplorationState(service, true);
            if (ImeSettings.getInstance(service).isKeepTopWindowState()) {
                ImeSettings.getInstance(service).setScreenState(1);
            }
            service.pendingAction = 1;
            ImeUtils.setHalfScreenMode(service, true);
        } else {
            // The full-screen branch mirrors it with screen state 0 and pendingAction 0, but hover
            // mode is turned on only after the delay below.
            service.speak(service.getString(R.string.full_screen));

            if (ImeSettings.getInstance(service).isKeepTopWindowState()) {
                ImeSettings.getInstance(service).setScreenState(0);
            }
            service.pendingAction = 0;

            ImeUtils.setHalfScreenMode(service, false);
            // 延时 400 毫秒后进入全屏
            Handler handler = new Handler() {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    service.inputStateManager.enableHoverMode(true);
                }
            };
            // The Handler built with no Looper argument binds to the calling thread's Looper, so
            // this must run on a thread that has one; each call schedules its own delayed enable.
            handler.sendEmptyMessageDelayed(0, 400);
        }
    }

    public static void closeIme(ImeService service) {
        // Open panels are closed first, then the window is hidden and the service asks the system
        // to hide itself with no flags.
        if (service.editorPanel.isShowing()) {
            service.editorPanel.dismiss();
        }
        if (service.getComposerHelper().getActiveMode() != 0)
            service.getComposerHelper().closeAllPanels();

        service.hideWindow();

        service.requestHideSelf(0);

        // 播报键盘关闭
        service.speak(service.getString(R.string.ime_closed));
        FeedbackManager.getInstance(service).play(14);
        // Touch exploration is switched off only for the qwerty layout.
        if (KeyboardLayoutConfig.isQwerty)
            ImeUtils.sendTouchExplorationState(service, false);
    }

    /**
     * 切换到半屏
     */
    public static void setHalfScreen(ImeService service) {
        // Unlike toggleFullScreen, only hover mode changes here; settings, pendingAction and
        // half-screen mode are left as they are.
        service.speak(service.getString(R.string.half_screen));
        service.inputStateManager.enableHoverMode(false);
    }

    /**
     * 全选并拷贝
     */
    public static void selectAllAndCopy(ImeService service) {
        //记录当前焦点
        int selectionEnd = ImeUtils.getCursorPosition(service);
        //全选并复制
        InputConnection inputConnection = service.getCurrentInputConnection();
        // The cursor was saved before this so it can be restored after the copy; the select-all
        // batch is closed before getSelectedText, so the query sees its result.
        inputConnection.beginBatchEdit();
        inputConnection.performContextMenuAction(android.R.id.selectAll);
        inputConnection.endBatchEdit();

        CharSequence result2 = inputConnection.getSelectedText(0);
        inputConnection.beginBatchEdit();
        //全选未选中内容时，按提取到的文本设置选区
        if (TextUtils.isEmpty(result2)) {
            ExtractedText text = ImeUtils.getExtractedText(service);
            if (text != null && !TextUtils.isEmpty(text.text)) {
                inputConnection.setSelection(0, text.text.toString().length());
            }
        }

        // The copy result alone decides whether the copied message is spoken.
        boolean result = inputConnection.performContextMenuAction(android.R.id.copy);
        inputConnection.endBatchEdit();
        //恢复焦点
        try {
            // The selection collapses back to the saved cursor; failures are printed and ignored,
            // so the copy result still stands.
            inputConnection.setSelection(selectionEnd, selectionEnd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //相关播报
        if (result) {
            service.speak(service.getString(R.string.copyed));
        }
    }

    /**
     * Sets the next edit-mode mark: the start, or the end of the range begun by the last one.
     */
    public static void setEditorFlag(ImeService service, boolean flag) {
        service.inputStateManager.getGestureController().textEditor.toggleSelectionMark();
    }

    public static void moveCursorToEnd(ImeService service) {
        moveCursorToEndAndNotify(service, true);
    }

    /**
     * 光标移到最后
     *
     * @param notify 是否播报
     */
    public static void moveCursorToEndAndNotify(ImeService service, boolean notify) {
        // An empty input does nothing and speaks nothing, even when notify is true.
        if (!ImeUtils.isInputEmpty(service)) {
            ExtractedText extractedText = ImeUtils.getExtractedText(service);
            if (extractedText == null) {
                return;
            }
            int length = extractedText.text.length();
            if (length == 0) return;
            //末尾为换行符时，光标停在换行符之前
            if (extractedText.text.charAt(length - 1) == '\n') {
                // For text "ab\n" of length 3 the cursor goes to 2, before the newline.
                service.getCurrentInputConnection().setSelection(length - 1, length - 1);
            } else {
                service.getCurrentInputConnection().setSelection(length, length);
            }

            // Callers pass false to move the cursor silently; moveCursorToEnd always passes true.
            if (notify) {
                service.speak(service.getString(R.string.last));
            }
        }
    }

    /**
     * 光标移到开始位置
     */
    public static void moveCursorToStart(ImeService service) {
        // Empty input leaves the cursor alone and speaks nothing.
        if (!ImeUtils.isInputEmpty(service)) {
            service.getCurrentInputConnection().setSelection(0, 0);
            service.speak(service.getString(R.string.start));
        }
    }

    /**
     * 重置编辑状态
     */
    public static void resetEditor(ImeService service) {

        service.inputStateManager.getGestureController().textEditor.cancelSelection();
        // The cancel message is spoken whether or not a selection existed.
        service.speak(service.getString(R.string.cancel_selected));
    }

    /**
     * 删除光标前后的全部文本
     */
    public static void deleteTextAfterCursor(ImeService service) {
        ExtractedText extractedText = ImeUtils.getExtractedText(service);
        if (extractedText == null || TextUtils.isEmpty(extractedText.text)) {
            service.speak(service.getString(R.string.no_content_cannot_del));
            return;
        }
        boolean result;
        //光标位置无效时删除光标前的所有文本
        int cursorPosition = ImeUtils.getCursorPosition(service);
        // Integer.MAX_VALUE as the before count asks for all text before an invalid cursor;
        // otherwise the counts cover the whole text: for "hello" with the cursor at 2,
        // deleteSurrounding(2, 3) removes all five characters.
        if (cursorPosition <= -1) {
            result = service.deleteSurrounding(Integer.MAX_VALUE, 0);
        } else {
            result = service.deleteSurrounding(cursorPosition, (extractedText.text.length() - cursorPosition));
        }
        //相关播报
        if (result) {
            service.speak(service.getString(R.string.deleted));
        } else {
            service.speak(service.getString(R.string.delete_failure));
        }
    }

    /**
     * 删除光标后所有文本
     */
    public static void deleteAllPrecedingText(ImeService service) {
        String text = ImeUtils.getInputText(service);
        if (TextUtils.isEmpty(text)) {
            service.speak(service.getString(R.string.editor_no_content));
            return;
        }
        try {
            int cursorPosition = ImeUtils.getCursorPosition(service);
            // Only text after the cursor is removed: for "hello" with the cursor at 2 the call is
            // deleteSurrounding(0, 3), leaving "he".
            if (service.deleteSurrounding(0, (text.length() - cursorPosition))) {
                service.speak(service.getString(R.string.deleted));
            } else {
                service.speak(service.getString(R.string.delete_failure));
            }
        } catch (Exception e) {
            // Any exception, from reading the cursor or deleting, speaks the failure message.
            service.speak(service.getString(R.string.delete_failure));
        }
    }

    /**
     * 删除光标前所有文本
     */
    public static void deleteBeforeCursor(ImeService service) {
        String text = ImeUtils.getInputText(service);
        if (TextUtils.isEmpty(text)) {
            service.speak(service.getString(R.string.editor_no_content));
        } else {
            // The cursor position is the count of characters before it, so everything ahead of the
            // cursor is removed and the rest stays.
            if (service.deleteSurrounding(ImeUtils.getCursorPosition(service), 0)) {
                service.speak(service.getString(R.string.deleted));
            } else {
                service.speak(service.getString(R.string.delete_failure));
            }
        }
    }

    /**
     * Enters or leaves edit mode (the item is named by RotorUtils.refreshItemName).
     */
    public static void resetCursor(ImeService service) {
        service.inputStateManager.getGestureController().textEditor.toggleEditMode();
    }

    /**
     * 从当前文本中提取验证码
     *
     * @param text 包含信息文本
     * @return 验证码字符串，提取失败时返回null
     */
    public static String extractVerificationCode(String text) {
        if (TextUtils.isEmpty(text)) return null;

        // The lookarounds demand a digit run of exactly the given length, and the lengths are
        // tried 7, then 6, then 4: in "code 123456 ref 9876543" the seven-digit run wins, and a
        // five-digit run can never match.
        Pattern p = Pattern.compile(String.format("(?<![0-9])([0-9]{%d})(?![0-9])", 7));
        Matcher m = p.matcher(text);
        if (m.find()) {
            // group(0) holds only the digits, since lookarounds consume nothing.
            return m.group(0);
        }

        p = Pattern.compile(String.format("(?<![0-9])([0-9]{%d})(?![0-9])", 6));
        m = p.matcher(text);
        if (m.find()) {
            return m.group(0);
        }

        p = Pattern.compile(String.format("(?<![0-9])([0-9]{%d})(?![0-9])", 4));
        m = p.matcher(text);
        if (m.find()) {
            return m.group(0);
        }

        return null;
    }

    /**
     * 打开剪贴板页面.
     */
    public static void openClipboardActivity(ImeService service) {
        Intent intent = new Intent(service, ClipActivity.class);
        // NEW_TASK is needed to start an activity from a service context, and with CLEAR_TASK any
        // existing task for it is cleared first.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("type", 1);
        service.startActivity(intent);
    }

    /**
     * 从系统粘贴板中粘贴文本至当前未知
     */
    public static void pasteFromClipboard(ImeService service) {
        ClipboardManager clipboard = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        // With no clipboard service the method returns without speaking.
        if (clipboard != null) {
            if (clipboard.hasText()) {
                clipboard.getText();
                // The pasted message is spoken without checking commitWordWithRecord's result.
                service.commitWordWithRecord(clipboard.getText().toString(), 1);
                service.speak(service.getString(R.string.pasted));
            } else {
                service.speak(service.getString(R.string.no_content_cannot_paste));
            }
        }
    }

    /**
     * 读取短信验证码并粘贴至输入框
     */
    public static void readSmsVerificationCode(final ImeService service) {
        // Without READ_SMS the permission request is opened and the code is not read on this call.
        if (service.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            SystemHelper.startPermissionActivityForService(service, new String[]{Manifest.permission.READ_SMS});
            return;
        }

        Cursor cursor = null;
        try {
            ContentResolver cr = service.getContentResolver();
            String[] projection = {"_id", "address", "body", "date", "type"};
            Uri uri = Uri.parse("content://sms/inbox");
            String s = "date desc";
            // Sorted by date descending, position 0 is the newest inbox message, and column 2 is
            // body by the projection's order.
            cursor = cr.query(uri, projection, null, null, s);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToPosition(0);
                String body = cursor.getString(2);
                if (TextUtils.isEmpty(body)) {
                    service.speak(service.getString(R.string.can_not_sms_code));
                    return;
                }
                // Only that newest message is searched; older messages are never tried.
                String vCode = extractVerificationCode(body);
                if (TextUtils.isEmpty(vCode)) {
                    service.speak(service.getString(R.string.can_not_sms_code));
                    return;
                }

                new PasteHandler(service).startPaste(vCode);
            } else {
                service.speak(service.getString(R.string.can_not_sms_code));
            }
        } catch (Exception e) {
            // Errors are printed and nothing is spoken.
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early returns.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * 发送快速发送列表
     */
    public static void sendQuickSendItems(ImeService service) {
        // An empty input is refused with a spoken prompt and no broadcast.
        if (TextUtils.isEmpty(ImeUtils.getInputText(service))) {
            service.speak("请输入内容");
            return;
        }
        // The labels come from preferences as a JSON string array, falling back to a built-in list
        // of six labels.
        String custom_quick_send_content = (String) SharedPrefsUtils.getPreferenceValueFrom(ImeSettings.getInstance(service).getPreferences(), "custom_quick_send_content", "[\"发送\",\"提交\",\"回复\",\"搜索\",\"发表\",\"确定\"]");
        ArrayList<String> items = JsonUtils.fromJsonString(custom_quick_send_content, new TypeToken<ArrayList<String>>() {
        });
        // A null or empty list after Gson parsing speaks a notice instead of broadcasting.
        if (items != null && items.size() > 0) {
            Intent intent = new Intent("com.wellelor.action.QUICK_SEND");
            // The broadcast carries the flag search_send and the labels as a String array under
            // search_key.
            intent.putExtra("search_send", true);
            intent.putExtra("search_key", items.toArray(new String[]{}));
            service.sendBroadcast(intent);
        } else {
            service.speak("未添加可点击项目");
        }
    }

    /**
     * 全选输入框中内容，并设置选中范围
     */
    public static void selectAllText(ImeService service) {
        String s = ImeUtils.getInputText(service);
        int inputLen = s.length();
        // Empty input does nothing; otherwise the selection is made and then mirrored into
        // textEditor.
        if (inputLen > 0) {
            InputConnection inputConnection = service.getCurrentInputConnection();
            inputConnection.beginBatchEdit();
            inputConnection.performContextMenuAction(android.R.id.selectAll);
            inputConnection.endBatchEdit();
            service.speak(service.getString(R.string.selected));
            //设置选中范围
            service.inputStateManager.getGestureController().textEditor.setStartIndex(0);
            // Together with the start index of 0, recording inputLen as the end keeps textEditor's
            // range equal to the select-all.
            service.inputStateManager.getGestureController().textEditor.setEndIndex(inputLen);
        }
    }

    /**
     * 进入文字输入模式
     */
    public static void enterTypingMode(ImeService service) {
        // The toggle runs only when the active mode differs from 10, so a repeated call leaves the
        // mode as it is; the enter methods below follow the same rule with their own mode numbers.
        if (service.getComposerHelper().getActiveMode() != 10)
            service.getComposerHelper().toggleCapsPanel();
    }

    /**
     * 进入账号输入模式，未登录时打开登录
     */
    public static void enterAccountMode(ImeService service) {
        UserDetailsBean userDetailsBean = UserSession.getUserDetails(service);
        // A missing user, password or phone calls SystemHelper.openVoiceBackLogin and no mode
        // change is made.
        if (userDetailsBean == null || TextUtils.isEmpty(userDetailsBean.getPasswd()) || TextUtils.isEmpty(userDetailsBean.getPhone())) {
            SystemHelper.openVoiceBackLogin(service);
            return;
        }
        if (service.getComposerHelper().getActiveMode() != 7)
            service.getComposerHelper().toggleWubiPanel();
    }

    /**
     * 进入语音转文字模式
     */
    public static void enterSpeakMode(ImeService service) {
        if (service.getComposerHelper().getActiveMode() != 8)
            service.getComposerHelper().toggleBihuaPanel();
    }

    /**
     * 进入编辑模式
     */
    public static void enterEditMode(ImeService service) {
        if (service.getComposerHelper().getActiveMode() != 6)
            service.getComposerHelper().toggleEnglishPanel();
    }

    /**
     * 进入移动模式
     */
    public static void enterMoveMode(ImeService service) {
        if (service.getComposerHelper().getActiveMode() != 9)
            service.getComposerHelper().toggleHandwritingPanel();
    }

    /**
     * 恢复普通模式，并隐藏键盘区域UI
     */
    public static void resetModeAndHide(ImeService service) {
        if (service.getComposerHelper().getActiveMode() != 0)
            service.getComposerHelper().closeAllPanels();
        // INVISIBLE hides the keyboard but keeps its space in the layout.
        service.keyboardView.setVisibility(View.INVISIBLE);
    }

}
