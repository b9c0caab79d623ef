package text;

import java.text.Normalizer;

/**
 * 朗读前整理文字：把基本字符与其后的组合符号合成一个字符（Unicode NFC），
 * 例如 "e" + U+0301 读作 "é"。
 */
public class TextNormalizer {

    public static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFC);
    }
}
