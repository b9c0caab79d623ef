package app.ime.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The braille table of the braille ways: the dot pattern of each cell of Chinese braille (dots in
 * ascending order, "1245") to the engine keys of double pinyin plan 2 (see Candidate). g/j, k/q and
 * h/x share a cell; the cell gives j, q, x, and SegmentUtils turns it into g (103), k (107) or h (104)
 * before a PREFIX_WORDS final. o/e share a cell; it gives e, and o (111) after SPECIAL_WORDS. The
 * SEPARATOR_WORDS initials stand for a whole syllable when no final follows, so SegmentUtils adds
 * their final i (105).
 */
public class Lexicon {
    /** zh ch sh r z c s: written alone they mean zhi chi shi ri zi ci si. */
    public static final String[] SEPARATOR_WORDS = {"34", "12345", "156", "245", "1356", "14", "234"};
    /** The finals that follow g, k and h (not j, q and x). */
    public static final String[] PREFIX_WORDS = {"35", "26", "246", "2346", "235", "12356", "1236", "356", "236",
            "3456", "256", "136", "123456", "135", "13456", "2456", "12456", "25", "2356"};
    /** b p m f: before them the o/e cell is o. */
    public static final String[] SPECIAL_WORDS = {"12", "1234", "134", "124"};

    private static final String INITIALS = "12 b|1234 p|134 m|124 f|145 d|2345 t|1345 n|123 l|1245 j|13 q|125 x"
            + "|34 v|12345 i|156 u|245 r|1356 z|14 c|234 s";
    /** dots, the two keys of the final alone, its key after an initial */
    private static final String FINALS = "35 oa a|26 oe e|24 yi i|136 wu u|346 yu y|1235 or r|246 ol l|235 ok k"
            + "|2346 oz z|12356 ob b|1236 oj j|356 of f|236 oh h|3456 og g|256 os s|1246 ya w|15 ye x|345 yk c"
            + "|1256 yb q|146 yj m|126 yn n|1346 yh d|16 y; ;|1456 ys s|123456 wa w|135 wo o|13456 wl y"
            + "|2456 wz v|12456 wj r|25 wf p|2356 wh d|23456 yt t|12346 yr r|456 yp p";

    private static Lexicon instance;
    private final Map<String, Candidate> table = new HashMap<>();

    public Lexicon() {
        for (String entry : INITIALS.split("\\|")) {
            String[] p = entry.split(" ");
            char key = p[1].charAt(0);
            table.put(p[0], new Candidate(p[0], key, key, key, true));
        }
        for (String entry : FINALS.split("\\|")) {
            String[] p = entry.split(" ");
            table.put(p[0], new Candidate(p[0], p[1].charAt(0), p[1].charAt(1), p[2].charAt(0), false));
        }
    }

    public static Lexicon getInstance() {
        if (instance == null) {
            instance = new Lexicon();
        }
        return instance;
    }

    /** The cell with these dots, or null when there is none. */
    public Candidate lookup(String dots) {
        return dots == null ? null : table.get(dots);
    }
}
