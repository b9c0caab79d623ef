/*
 * Converts Chinese text to toneless pinyin and uses it to replace phrases that sound alike even
 * when written with different characters. toPinyinList produces one lowercase syllable per Chinese
 * character and keeps other characters as themselves. replacePinyinPhrase compares text and phrase
 * syllable by syllable using those lists. toPinyinWithoutTone instead builds one concatenated
 * string with the library's default case and ü form.
 */
package com.wellelor.input_sogou.utlis;

import android.text.TextUtils;

import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtils {

    /**
     * 若text中存在phrase则将其替换成replace
     * 例如：
     * 输入：
     * text    =  我题我给一刀
     * phrase  =  我踢我
     * replace =  打
     * 输出：
     * 结果：打给一刀
     */
    public static String replacePinyinPhrase(String text, String phrase, String replace) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(phrase)) {
            return text;
        }
        if (TextUtils.isEmpty(replace)) {
            replace = "";
        }
        ArrayList<String> pinYinList_text = toPinyinList(text);
        ArrayList<String> pinYinList_phrase = toPinyinList(phrase);
        ArrayList<Integer> replaceIndex = new ArrayList<>();
        int length = pinYinList_text.size();

        // Tries every start position whose syllable matches the phrase's first syllable, then
        // checks the remaining syllables. The i + j >= length test rejects a match that would run
        // past the end of the text.
        for (int i = 0; i < length; i++) {
            if (pinYinList_text.get(i).equals(pinYinList_phrase.get(0))) {
                boolean pinyinEquals = true;
                if (pinYinList_phrase.size() > 1) {
                    for (int j = 1; j < pinYinList_phrase.size(); j++) {
                        if (i + j >= length || !pinYinList_text.get(i + j).equals(pinYinList_phrase.get(j))) {
                            pinyinEquals = false;
                            break;
                        }
                    }

                }
                if (pinyinEquals) {
                    replaceIndex.add(i);
                }
            }
        }

        ArrayList<String> replaceStr = new ArrayList<>();
        for (int i = 0; i < replaceIndex.size(); i++) {
            // The matched characters are cut from the original text on the basis of one syllable
            // per character, so a match at index i spans phrase.length() characters. In the
            // documented example the syllables wo ti wo match at index 0, so substring(0, 3)
            // yields the homophone run that is then replaced.
            String str = text.substring(replaceIndex.get(i), replaceIndex.get(i) + phrase.length());
            replaceStr.add(str);
        }

        for (int i = 0; i < replaceStr.size(); i++) {
            // String.replace swaps every occurrence of each matched run, so a duplicate entry in
            // replaceStr only repeats work already done.
            text = text.replace(replaceStr.get(i), replace);
        }

        return text;
    }


    /**
     * 把字符串转换为无音调拼音字符串
     */
    public static String toPinyinWithoutTone(String chines) {
        String pinyinName = "";
        char[] nameChar = chines.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (char c : nameChar) {
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
                try {
                    String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c, defaultFormat);
                    if (pinyinArray != null) {
                        // Only the first reading of a polyphonic character is used. A null array
                        // adds nothing.
                        pinyinName += pinyinArray[0];
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinName += c;
            }
        }
        return pinyinName;
    }


    /**
     * 将汉字转换成拼音数组
     *
     * @param chinas   汉字
     */
    public static ArrayList<String> toPinyinList(String chinas) {
        ArrayList<String> pinYinList = new ArrayList<>();
        char[] standardAlphabet = chinas.toCharArray();
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as v, so syllables compare as plain ASCII strings.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        for (char c : standardAlphabet) {
            // The range covers the basic CJK unified ideographs. Anything else, including
            // punctuation and Latin letters, becomes its own one-character entry.
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {
                try {
                    String[] strs = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    if (strs != null) {
                        pinYinList.add(strs[0]);
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinYinList.add(String.valueOf(c));
            }
        }

        return pinYinList;
    }
}
