// Stand-in for the vendor input engine's pinyin data: pinyin4j's character table read in reverse
// (characters by syllable). The common characters given (the app's expindex.txt, most frequent first) lead, then
// GB2312 level 1 before level 2, a character's first reading before its other readings; without that charset
// every character is kept, in code order.
package com.sohu.inputmethod.sdk.base;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

final class PinyinTable {
    static final String T9_DIGITS = "22233344455566677778889999";
    private static PinyinTable instance;

    private final Map<String, List<String>> chars = new HashMap<>();
    private final Map<String, Integer> weight = new HashMap<>();
    /** A character's place under a syllable (syllable + character): common ones first, other readings last. */
    private final Map<String, Long> rank = new HashMap<>();
    /** Every syllable, most common first. */
    final List<String> syllables = new ArrayList<>();

    static synchronized PinyinTable get() {
        return get(new ArrayList<String>());
    }

    static synchronized PinyinTable get(List<String> common) {
        if (instance == null) {
            instance = new PinyinTable(common);
        }
        return instance;
    }

    private PinyinTable(List<String> common) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        CharsetEncoder gb = null;
        try {
            gb = Charset.forName("GB2312").newEncoder();
        } catch (Exception ignored) {
            // no GB2312 here: code-point order
        }
        Map<String, List<String>> raw = new HashMap<>();
        for (char c = '\u4e00'; c <= '\u9fa5'; c++) {
            long order = 0x10000L + c;
            if (gb != null) {
                try {
                    ByteBuffer bytes = gb.encode(CharBuffer.wrap(new char[]{c}));
                    int code = ((bytes.get(0) & 0xff) << 8) | (bytes.get(1) & 0xff);
                    order = 0x10000L + code;
                } catch (Exception notInGb) {
                    continue;
                }
            }
            if (common.contains(String.valueOf(c))) {
                order = common.indexOf(String.valueOf(c));
            }
            String[] readings;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (Exception e) {
                continue;
            }
            if (readings == null) {
                continue;
            }
            LinkedHashSet<String> distinct = new LinkedHashSet<>();
            for (String r : readings) {
                if (r != null && r.matches("[a-z]+")) {
                    distinct.add(r);
                }
            }
            int index = 0;
            for (String syllable : distinct) {
                String s = String.valueOf(c);
                List<String> list = raw.get(syllable);
                if (list == null) {
                    raw.put(syllable, list = new ArrayList<>());
                }
                list.add(s);
                // another reading than the first sorts after every first reading
                rank.put(syllable + s, (index == 0 ? 0L : 1L << 20) + order);
                if (index == 0 && (order < 0x1D800L || gb == null)) {
                    Integer w = weight.get(syllable);
                    weight.put(syllable, w == null ? 1 : w + 1);
                }
                index++;
            }
        }
        for (final Map.Entry<String, List<String>> e : raw.entrySet()) {
            Collections.sort(e.getValue(), new Comparator<String>() {
                @Override
                public int compare(String a, String b) {
                    return Long.compare(rank.get(e.getKey() + a), rank.get(e.getKey() + b));
                }
            });
            chars.put(e.getKey(), e.getValue());
            syllables.add(e.getKey());
        }
        Collections.sort(syllables, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                int d = weightOf(b) - weightOf(a);
                return d != 0 ? d : a.compareTo(b);
            }
        });
    }

    int weightOf(String syllable) {
        Integer w = weight.get(syllable);
        return w == null ? 0 : w;
    }

    /** For merging syllables: a common character's place among them, else only its group (level 1, level 2, other reading). */
    long rankOf(String syllable, String ch) {
        Long r = rank.get(syllable + ch);
        if (r == null) {
            return Long.MAX_VALUE;
        }
        long order = r & ((1L << 20) - 1);
        return (r & (1L << 20)) + (order < 0x10000L ? order : order < 0x1D800L ? 0x10000L : 0x20000L);
    }

    boolean isSyllable(String s) {
        return chars.containsKey(s);
    }

    List<String> charsOf(String syllable) {
        List<String> list = chars.get(syllable);
        return list == null ? Collections.<String>emptyList() : list;
    }

    /** Syllables beginning with the prefix, most common first. */
    List<String> withPrefix(String prefix) {
        List<String> result = new ArrayList<>();
        for (String s : syllables) {
            if (s.startsWith(prefix)) {
                result.add(s);
            }
        }
        return result;
    }

    /** Syllables whose 9-key digits equal (or, with prefix, begin with) the given digits. */
    List<String> withDigits(String digits, boolean prefix) {
        List<String> result = new ArrayList<>();
        for (String s : syllables) {
            String d = digitsOf(s);
            if (prefix ? d.startsWith(digits) : d.equals(digits)) {
                result.add(s);
            }
        }
        return result;
    }

    static String digitsOf(String letters) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < letters.length(); i++) {
            char c = Character.toLowerCase(letters.charAt(i));
            sb.append(c >= 'a' && c <= 'z' ? T9_DIGITS.charAt(c - 'a') : c);
        }
        return sb.toString();
    }

    /** The first reading of each character, or null when one has none. */
    static String[] readingsOf(String word) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        String[] result = new String[word.length()];
        for (int i = 0; i < word.length(); i++) {
            try {
                String[] r = PinyinHelper.toHanyuPinyinStringArray(word.charAt(i), format);
                if (r == null || r.length == 0) {
                    return null;
                }
                result[i] = r[0];
            } catch (Exception e) {
                return null;
            }
        }
        return result;
    }
}
