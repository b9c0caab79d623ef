/*
 * Turns a typed key or text into speech requests for ImeEngineManager, with the mode constants
 * choosing how it is read. speakText first tries speakChar, which handles one printable ASCII
 * character, and otherwise sends the whole text unchanged.
 */
package app.ime.input2;

import android.content.Context;

import com.wellelor.input_sogou.R;
import com.wellelor.input_sogou.service.ImeService;

public class KeySpeechHelper {
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SPEAK = 1;
    public static final int MODE_CHAR = 2;
    public static final int MODE_SPELL = 3;

    /**
     * Returns false for anything but a single character in 0x20..0x7e, so the caller falls back to
     * speaking the raw text.
     */
    public static boolean speakChar(Context context, String sequence, int mode) {
        if (sequence == null || sequence.length() != 1) {
            return false;
        }

        int code = sequence.codePointAt(0);
        if ((code < 0x20) || (code > 0x7e)) {
            return false;
        }

        String msg = String.valueOf((char) code);
        if (code >= 0x41 && code <= 0x5A) {
            if (mode == KeySpeechHelper.MODE_SPEAK
                    || mode == KeySpeechHelper.MODE_SPELL) {
                // In speak or spell mode an uppercase letter gets the capital prefix plus its
                // alphabet position: 'C' (0x43) gives 67 - 65 + 1 = 3.
                msg = String.format(
                        context.getResources().getString(R.string.capital) + msg + ","
                                + context.getResources().getString(R.string.pos_ascall),
                        code - 65 + 1);
            } else {
                msg = context.getResources().getString(R.string.capital) + msg;
            }
        } else if (code >= 0x61 && code <= 0x7A) {
            if (mode == KeySpeechHelper.MODE_SPEAK
                    || mode == KeySpeechHelper.MODE_SPELL) {
                // Lowercase letters get the same position without the prefix: 'c' gives 99 - 97 +
                // 1 = 3. Other printable characters are spoken as themselves.
                msg = String.format(
                        msg + "," + context.getResources().getString(R.string.pos_ascall),
                        code - 97 + 1);
            } else {
                msg += "";
            }
        }

        ImeEngineManager.getInstance().inputText(msg, mode);
        return true;
    }

	public static String lookupWord(ImeService service, String code) {
		return null ;
	}

    public static void speakText(ImeService service, String text, int mode) {
        if (text == null)
            return;


        if (speakChar(service, text, mode)) {
            return;
        }

        ImeEngineManager.getInstance().inputText(text, mode);

    }

}
