/*
 * Handler bound to the input method service that turns text and cursor events into spoken
 * feedback, and also posts key events and re-enables hover mode. handleMessage reads the
 * characters on each side of the cursor through the current InputConnection to choose what to
 * speak. speakInput tries a chat emoticon matched at the cursor first, then a normalized form of
 * the text, then the raw text. The announced flag persists between messages and steers the
 * text-changed branch; a cursor move always sets it true. The service is held through a
 * WeakReference, so the handler does not keep it alive.
 */
package ime.input;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;

import app.ime.core.ImeSettings;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.bean.QQWechatEmojiBean;
import com.wellelor.input_sogou.service.ImeService;
import com.wellelor.input_sogou.utlis.EmojiUtils;
import com.wellelor.input_sogou.utlis.ImeUtils;

import text.TextNormalizer;

import java.lang.ref.WeakReference;

public class ImeInputHandler extends Handler {

    /**
     * Values of Message.what handled in handleMessage; for MSG_SEND_KEY, arg1 carries the key
     * code.
     */
    public static final int MSG_TEXT_CHANGED = 1;
    public static final int MSG_CURSOR_MOVED = 2;
    public static final int MSG_SEND_KEY = 3;
    public static final int MSG_REFRESH_STATE = 4;

    public WeakReference<ImeService> serviceRef;
    /**
     * Starts true. When typing at the end of the text, the first change speaks just the new
     * character and clears the flag; while it stays false, later changes at the end speak the
     * whole text with its length.
     */
    public boolean announced = true;
    public ImeInputHandler(ImeService imeService) {
        serviceRef = new WeakReference<ImeService>(imeService);
    }

    /**
     * The longText argument chooses announceDelayed over an immediate speak for plain text; text
     * changes pass true and cursor moves pass false.
     */
    public final void speakInput(ImeService service, CharSequence text, boolean isQQ,
                            ExtractedText extracted, boolean longText) {
        String source = extracted.text.toString();
        // The selection start is used as the end point for matching backward from the cursor.
        int cursor = extracted.selectionStart;
        // Assumed true, then cleared by every branch that finds no emoticon, so the fallback below
        // runs only when nothing was spoken.
        boolean hasFace = true;

        if (isQQ) {
            // In QQ mode the helper matches an emoticon ending at the cursor; a null result means
            // there is none.
            QQWechatEmojiBean faceObj = service.chatHelper.matchBackward(cursor, source, false);
            if (faceObj != null) {
                service.speak("表情 " + faceObj.getEmojiValue());
            } else {
                hasFace = false;
            }
        } else if (service.wechatFlag && text.equals("]")) {
            String forward = source.substring(0, cursor);
            if (forward.contains("[")) {
                String parsedText = service.chatHelper.lookupEmojiName(cursor, forward);
                if (!TextUtils.isEmpty(parsedText)) {
                    service.speak("表情 " + parsedText);
                } else {
                    hasFace = false;
                }
            } else {
                hasFace = false;
            }
        } else {
            hasFace = false;
        }
        if (!hasFace) {
            // A non-null normalized form of the text takes priority over the raw text.
            String xml = replaceEmojiText(service, text.toString());
            if (xml != null) {
                service.speak(xml);
            } else {
                if (longText){
                    service.announceDelayed(text.toString());
                } else {
                    service.speak(text.toString());
                }
            }
        }
    }


    /**
     * Acts only on a single character that isInvalidXmlChar does not flag. It reads up to two
     * characters before the cursor, normalizes them and returns the result only if normalization
     * changed it; in every other case it returns null. The text itself is used only for that
     * check.
     */
    public static String replaceEmojiText(ImeService service, String text) {
        if (text.length() == 1 && !EmojiUtils.isInvalidXmlChar(text.charAt(0))) {
            InputConnection ic = service.getCurrentInputConnection();
            CharSequence forward = ic.getTextBeforeCursor(2, 0);
            String newForward = TextNormalizer.normalize(forward.toString());
            if (!newForward.equals(forward.toString())) return newForward;
        }
        return null;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        ImeService service = serviceRef.get();
        // A message arriving after the service has been collected is dropped.
        if (service == null) return;
        switch (msg.what) {
            case MSG_TEXT_CHANGED:
                if (service.getCurrentInputConnection() == null) return;
                CharSequence previousText = service.getCurrentInputConnection().getTextBeforeCursor(1, 0);
                CharSequence nextText = service.getCurrentInputConnection().getTextAfterCursor(1, 0);
                // Nothing on either side of the cursor means the field is empty, so text_prefix is
                // spoken with a count of 0 and the text counts as announced.
                if (TextUtils.isEmpty(previousText) && TextUtils.isEmpty(nextText)) {
                    announced = true;
                    service.speak(service.getString(R.string.text_prefix, 0));
                    return;
                }

                // QQ mode needs the flag, a helper and a positive minKeyLength; failing any of
                // these falls back to plain handling.
                boolean isQQ = (service.qqFlag && service.chatHelper != null &&
                        service.chatHelper.minKeyLength > 0);
                ExtractedText extracted = ImeUtils.getExtractedText(service);
                // With no extracted text there is nothing to speak, and announced is left
                // unchanged.
                if (extracted == null || extracted.text == null || TextUtils.isEmpty(extracted.text)){
                    return;
                }

                // This runs when a character precedes the cursor and either text follows it or the
                // text was already announced.
                if (!TextUtils.isEmpty(previousText) && (!TextUtils.isEmpty(nextText) || announced)) {
                    // 播报光标前的字符
                    speakInput(service, previousText, isQQ, extracted, true);
                    announced = !TextUtils.isEmpty(nextText);
                }else if (!TextUtils.isEmpty(nextText)) {
                    // 光标在首位, 直接播报全部文字
                    announced = true;
                    // The whole text is read from the chat helper in QQ mode and from the input
                    // field otherwise.
                    if (isQQ) {
                        service.speak(service.chatHelper.loadTextSource());
                    } else {
                        service.speak(ImeUtils.getInputText(service));
                    }

                } else if (TextUtils.isEmpty(nextText)) {
                    // 光标在末尾
                    String editWord = ImeUtils.getInputText(service);
                    if (!announced) {
                        String speakText = "";
                        // Over 70 characters, the length announcement comes before the text;
                        // otherwise it follows. For example, 80 characters gives text_prefix(80)
                        // plus the text, and 10 gives the text plus text_postfix(10). The count is
                        // always taken from editWord before decodeIfQq.
                        if (editWord.length() > 70) {
                            speakText = service.getString(R.string.text_prefix, editWord.length());
                            speakText += (isQQ ? service.chatHelper.decodeIfQq(editWord) : editWord);
                        } else {
                            speakText = (isQQ ? service.chatHelper.decodeIfQq(editWord) : editWord);
                            speakText += service.getString(R.string.text_postfix, editWord.length());
                        }
                        service.speak(speakText);
                    }
                }
                break;
            case MSG_CURSOR_MOVED: {
                // This is set before the early returns, so any cursor move makes the next change
                // at the end speak only the character.
                announced = true;

                if (service.getCurrentInputConnection() == null) return;
                CharSequence forward = service.getCurrentInputConnection().getTextBeforeCursor(1, 0);
                if (TextUtils.isEmpty(forward)) return;

                // These reuse the variables declared in the MSG_TEXT_CHANGED case, since all cases
                // share one switch scope.
                extracted = ImeUtils.getExtractedText(service);
                if (extracted == null || extracted.text == null || TextUtils.isEmpty(extracted.text)) {
                    return;
                }

                isQQ = (service.qqFlag && service.chatHelper != null
                        && service.chatHelper.minKeyLength > 0);
                speakInput(service, forward, isQQ, extracted, false);
                break;
            }
            case MSG_SEND_KEY:
                service.sendDownUpKeyEvents(msg.arg1);
                break;
            case MSG_REFRESH_STATE:
                // Hover mode is re-enabled only when the screen state is 0; other states do
                // nothing.
                if (ImeSettings.getInstance(service).getScreenState() == 0) {
                    service.inputStateManager.enableHoverMode(true);
                }
                break;
        }
    }

    /**
     * This joins the unpadded hex value of each char with no separator. For example, 'A' (0x41)
     * and '\n' (0x0a) give "41a". An empty string returns "".
     */
    public static String hexEncode(String source) {
        String result = "";
        for (int i = 0; i < source.length(); i++)
            result += Integer.toHexString(source.charAt(i));
        return result;
    }
}
