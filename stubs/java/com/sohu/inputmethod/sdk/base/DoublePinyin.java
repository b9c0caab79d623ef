// Stand-in for the vendor input engine's double pinyin decoding: each syllable is two keys, an initial key and a
// final key. Plans as the settings number them: 1 Microsoft, 2 Sogou, 3 Ziranma, 6 Xiaohe; the plans the
// stand-in has no table for (4, 5) decode as plan 2.
package com.sohu.inputmethod.sdk.base;

import java.util.ArrayList;
import java.util.List;

final class DoublePinyin {
    // finals of the keys a..z, then ';' (27 entries, '|' between alternatives)
    private static final String[] MICROSOFT = ("a|ou|iao|iang,uang|e|en|eng|ang|i|an|ao|ai|ian|in|o,uo|un|iu|uan,er"
            + "|iong,ong|ue|u|ui,v|ia,ua|ie|uai,v|ei|ing").split("\\|");
    private static final String[] ZIRANMA = ("a|ou|iao|iang,uang|e|en|eng|ang|i|an|ao|ai|ian|in|o,uo|un|iu|uan"
            + "|iong,ong|ue,ve|u|ui,v|ia,ua|ie|uai,ing|ei|").split("\\|", -1);
    private static final String[] XIAOHE = ("a|in|ao|ai|e|en|eng|ang|i|an|ing,uai|iang,uang|ian|iao|o,uo|ie|iu|uan"
            + "|iong,ong|ue,ve|u|ui,v|ei|ia,ua|un|ou|").split("\\|", -1);

    private DoublePinyin() {
    }

    private static String[] table(String plan) {
        if ("3".equals(plan)) {
            return ZIRANMA;
        }
        if ("6".equals(plan)) {
            return XIAOHE;
        }
        return MICROSOFT;
    }

    /** The initial a key stands for: "" for the zero-initial key, null for keys that start no syllable alone. */
    static String initialOf(char key) {
        switch (key) {
            case 'v':
                return "zh";
            case 'i':
                return "ch";
            case 'u':
                return "sh";
            default:
                return key >= 'a' && key <= 'z' ? String.valueOf(key) : null;
        }
    }

    static String[] finalsOf(String plan, char key) {
        String[] t = table(plan);
        int index = key == ';' ? 26 : key - 'a';
        if (index < 0 || index >= t.length || t[index].isEmpty()) {
            return new String[0];
        }
        return t[index].split(",");
    }

    /** The syllables two keys spell, best first (empty when none). */
    static List<String> decode(String plan, char k1, char k2, PinyinTable table) {
        List<String> result = new ArrayList<>();
        String[] finals = finalsOf(plan, k2);
        boolean zeroKeyO = !"3".equals(plan) && !"6".equals(plan);
        if (zeroKeyO && k1 == 'o') {
            // Microsoft/Sogou: 'o' leads the syllables with no initial
            for (String f : finals) {
                add(result, f, table);
            }
            return result;
        }
        if (!zeroKeyO && (k1 == 'a' || k1 == 'e' || k1 == 'o')) {
            // Ziranma/Xiaohe: the final's first letter leads it ("aa" a, "ah" ang, "ai" ai)
            for (String f : finals) {
                if (f.charAt(0) == k1 || (f.length() == 1 && k1 == k2)) {
                    add(result, f, table);
                }
            }
            add(result, "" + k1 + k2, table);
            if (k1 == k2) {
                add(result, String.valueOf(k1), table);
            }
            return result;
        }
        String initial = initialOf(k1);
        if (initial == null) {
            return result;
        }
        for (String f : finals) {
            add(result, join(initial, f), table);
        }
        return result;
    }

    /** Initial + final as pinyin spells it: ü is u after j, q, x, y and v after l, n. */
    static String join(String initial, String fin) {
        if (initial.matches("[jqxy]") && fin.startsWith("v")) {
            fin = "u" + fin.substring(1);
        } else if (initial.matches("[ln]") && fin.equals("ue")) {
            fin = "ve";
        }
        return initial + fin;
    }

    private static void add(List<String> result, String syllable, PinyinTable table) {
        if (table.isSyllable(syllable) && !result.contains(syllable)) {
            result.add(syllable);
        }
    }
}
