// Stand-in for the vendor input engine (com.sohu.inputmethod.sdk.base.BaseInterfaceImpl), whose native core cannot
// be had. A plain engine: a composing buffer of keys, candidates in pages, 9-key syllable filters, commit,
// backspace and reset. Pinyin candidates come from pinyin4j's table (PinyinTable) and from the user, contact and
// cell dictionaries, kept as plain text files of "word syl'syl" lines under files/dict/. Fuzzy pinyin (the bit mask
// pref_fuzzy_status in ime_config_file) adds each syllable's paired syllables. English returns the typed
// word (9 keys: its letter spellings); wubi and strokes commit the code as typed.
package com.sohu.inputmethod.sdk.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * A pinyin-centred engine that getInstance keeps as one shared instance. handleInput appends keys
 * according to the mode, and slots() splits them into syllable slots: pinned 9-key filters first,
 * then the longest parse that leaves a parsable rest, or key pairs under double pinyin.
 * buildCandidates widens those slots with fuzzy pairs and lists dictionary words from the most
 * syllables down, then the whole composition's first characters, then single characters with fuzzy
 * ones merged in by rank. commit moves the keys a candidate covers into choices; when no keys
 * remain, it joins the choices into the committed text and stores a multi-choice word first in the
 * user dictionary file.
 */
public class BaseInterfaceImpl {
    static final String USER_DICT = "sgim_gd_usr.bin";
    static final String CONTACT_DICT = "sgim_contacts.txt";
    static final String CELL_DICT = "sgim_cell.txt";
    private static final String STROKES = "一丨丿丶乛*";

    private static BaseInterfaceImpl instance;

    private final Context context;
    private BaseCommons.IME_MODE mode = BaseCommons.IME_MODE.PY_QWERTY;
    private final Map<BaseCommons.IME_MODE, String> doublePlan = new EnumMap<>(BaseCommons.IME_MODE.class);
    private boolean capsLock;
    private boolean singleFilter;
    private int pageSize = 32;
    private int page;

    /** Keys not yet turned into text; '\'' separates syllables. */
    private final StringBuilder keys = new StringBuilder();
    /** Parts of the composition already chosen from the candidates, oldest first. */
    private final List<Choice> choices = new ArrayList<>();
    /** 9 keys: syllables picked from the filter codes, each with the number of keys it covers. */
    private final List<Slot> pinned = new ArrayList<>();
    private List<Cand> candidates = new ArrayList<>();
    private final List<CharSequence> filterCodes = new ArrayList<>();
    private CharSequence committed = "";
    private boolean wasComposing;

    private PinyinTable table;
    private List<Word> userWords;
    private List<Word> contactWords;
    private List<Word> cellWords;

    private static final class Word {
        final String text;
        final String[] syllables;

        Word(String text, String[] syllables) {
            this.text = text;
            this.syllables = syllables;
        }
    }

    private static final class Slot {
        final List<String> syllables;
        final int keyEnd;
        final String text;

        Slot(List<String> syllables, int keyEnd, String text) {
            this.syllables = syllables;
            this.keyEnd = keyEnd;
            this.text = text;
        }
    }

    private static final class Cand {
        final String text;
        final int slots;
        final String[] syllables;

        Cand(String text, int slots, String[] syllables) {
            this.text = text;
            this.slots = slots;
            this.syllables = syllables;
        }
    }

    private static final class Choice {
        final String text;
        final String keys;
        final String[] syllables;

        Choice(String text, String keys, String[] syllables) {
            this.text = text;
            this.keys = keys;
            this.syllables = syllables;
        }
    }

    public BaseInterfaceImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized BaseInterfaceImpl getInstance(Context context) {
        if (instance == null) {
            instance = new BaseInterfaceImpl(context);
        }
        return instance;
    }

    // ---------------------------------------------------------------- modes and parameters

    public BaseCommons.IME_MODE getCurrentIMEMode() {
        return mode;
    }

    public void setIMEMode(BaseCommons.IME_MODE mode) {
        if (mode != null) {
            this.mode = mode;
        }
        clearComposition();
    }

    /** CN_DOUBLE_INPUT: (plan, IME_MODE); plan "0" turns double pinyin off for that mode. */
    public void setCoreParameter(BaseCommons.CORE_SETTING_PARAM param, Object... values) {
        if (param == BaseCommons.CORE_SETTING_PARAM.CN_DOUBLE_INPUT && values != null && values.length > 0) {
            BaseCommons.IME_MODE target = values.length > 1 && values[1] instanceof BaseCommons.IME_MODE
                    ? (BaseCommons.IME_MODE) values[1] : mode;
            doublePlan.put(target, String.valueOf(values[0]));
            clearComposition();
        }
    }

    private String plan() {
        String p = doublePlan.get(mode);
        return p == null || p.equals("0") || mode != BaseCommons.IME_MODE.PY_QWERTY ? null : p;
    }

    public void setSuggestionPageSize(int size) {
        if (size > 0) {
            pageSize = size;
        }
    }

    public void reset(int flags) {
        if ((flags & BaseCommons.RESET_TYPE.RESET_CORE.realValue) != 0) {
            keys.setLength(0);
            choices.clear();
            pinned.clear();
        }
        if ((flags & BaseCommons.RESET_TYPE.RESET_FILTER.realValue) != 0) {
            pinned.clear();
            singleFilter = false;
            filterCodes.clear();
        }
        if ((flags & BaseCommons.RESET_TYPE.RESET_SUGGESTION.realValue) != 0) {
            candidates = new ArrayList<>();
            page = 0;
        }
    }

    /** The text before the cursor; the stand-in predicts nothing from it. */
    public void setAboveContext(String text) {
    }

    /** The text after the cursor; the stand-in predicts nothing from it. */
    public void setAfterContext(String text) {
    }

    // ---------------------------------------------------------------- keys and actions

    /** Adds one key to the composition; false when the current mode takes no such key. */
    public boolean handleInput(int code) {
        if (code == BaseCommons.KEYCODE_FUNCTION.FUNCTION_BACKSPACE.realValue) {
            backspace();
            return true;
        }
        char c = (char) code;
        boolean letter = c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
        boolean digit = c >= '2' && c <= '9';
        switch (mode) {
            case PY_QWERTY:
                if (c == '\'' && keys.length() > 0 && keys.charAt(keys.length() - 1) != '\'') {
                    keys.append(c);
                } else if (letter || c == ';' && plan() != null) {
                    keys.append(Character.toLowerCase(c));
                } else {
                    return false;
                }
                break;
            case PY_9_KEY:
                if (c == '\'' && keys.length() > 0 && keys.charAt(keys.length() - 1) != '\'') {
                    keys.append(c);
                } else if (digit) {
                    keys.append(c);
                } else {
                    return false;
                }
                break;
            case EN_PREDICTION_QWERTY:
            case WUBI_QWERTY:
                if (!letter) {
                    return false;
                }
                keys.append(capsLock && mode == BaseCommons.IME_MODE.EN_PREDICTION_QWERTY
                        ? Character.toUpperCase(c) : Character.toLowerCase(c));
                break;
            case EN_PREDICTION_9_KEY:
                if (!digit) {
                    return false;
                }
                keys.append(c);
                break;
            case BIHUA_9_KEY:
                if (c < '1' || c > '6') {
                    return false;
                }
                keys.append(c);
                break;
            default:
                return false;
        }
        return true;
    }

    public void handleAction(BaseCommons.ACTION_TYPE action) {
        handleAction(action, 0);
    }

    public void handleAction(BaseCommons.ACTION_TYPE action, boolean on, boolean composing) {
        if (action == BaseCommons.ACTION_TYPE.CAPSLOCK) {
            capsLock = on;
        } else {
            handleAction(action, on ? 1 : 0);
        }
    }

    public void handleAction(BaseCommons.ACTION_TYPE action, int value) {
        switch (action) {
            case COMMIT:
                commit(value);
                break;
            case COMMIT_ENTER:
            case RESETINPUT:
                clearComposition();
                break;
            case BACKSPACE:
                backspace();
                break;
            case SINGLE_FILTER:
                singleFilter = true;
                break;
            case REMOVE_SINGLE_FILTER:
                singleFilter = false;
                break;
            case SYLLABLE_FILTER:
                pinSyllable(value);
                break;
            case CAPSLOCK:
                capsLock = value != 0;
                break;
            default:
                break;
        }
    }

    private void clearComposition() {
        keys.setLength(0);
        choices.clear();
        pinned.clear();
        filterCodes.clear();
        candidates = new ArrayList<>();
        page = 0;
    }

    private void backspace() {
        if (keys.length() > 0) {
            keys.setLength(keys.length() - 1);
            while (!pinned.isEmpty() && pinned.get(pinned.size() - 1).keyEnd > keys.length()) {
                pinned.remove(pinned.size() - 1);
            }
        } else if (!choices.isEmpty()) {
            Choice last = choices.remove(choices.size() - 1);
            keys.insert(0, last.keys);
        }
    }

    private void commit(int index) {
        committed = "";
        if (index < 0 || index >= candidates.size()) {
            return;
        }
        Cand cand = candidates.get(index);
        List<Slot> slots = slots();
        int end = cand.slots >= slots.size() || cand.slots <= 0 ? keys.length() : slots.get(cand.slots - 1).keyEnd;
        choices.add(new Choice(cand.text, keys.substring(0, end), cand.syllables));
        keys.delete(0, end);
        while (keys.length() > 0 && keys.charAt(0) == '\'') {
            keys.deleteCharAt(0);
        }
        pinned.clear();
        if (keys.length() == 0) {
            StringBuilder text = new StringBuilder();
            List<String> syllables = new ArrayList<>();
            for (Choice choice : choices) {
                text.append(choice.text);
                if (choice.syllables != null && syllables != null) {
                    syllables.addAll(Arrays.asList(choice.syllables));
                } else {
                    syllables = null;
                }
            }
            committed = text.toString();
            if (choices.size() > 1 && syllables != null && syllables.size() == text.length()) {
                learn(new Word(text.toString(), syllables.toArray(new String[0])));
            }
            clearComposition();
        }
        candidates = new ArrayList<>();
    }

    /** The text of the last finished composition ("" while a composition is still partly chosen). */
    public CharSequence getCommittedText() {
        return committed;
    }

    /** What Enter commits: the chosen text and the keys as typed; null when nothing is composed. */
    public CharSequence getEnterCommiteText() {
        if (keys.length() == 0 && choices.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Choice choice : choices) {
            sb.append(choice.text);
        }
        return sb.append(keysText().replace("'", ""));
    }

    // ---------------------------------------------------------------- composing

    public BaseCommons.COMPOSING_STATE prepareComposing() {
        if (keys.length() == 0 && choices.isEmpty()) {
            BaseCommons.COMPOSING_STATE state = wasComposing
                    ? BaseCommons.COMPOSING_STATE.STATE_BEING_EMPTY : BaseCommons.COMPOSING_STATE.STATE_EMPTY;
            wasComposing = false;
            return state;
        }
        wasComposing = true;
        return BaseCommons.COMPOSING_STATE.STATE_COMPOSING;
    }

    public CharSequence getComposing() {
        StringBuilder sb = new StringBuilder();
        for (Choice choice : choices) {
            sb.append(choice.text);
        }
        return sb.append(keysText());
    }

    private String keysText() {
        switch (mode) {
            case PY_QWERTY:
                if (plan() == null) {
                    return keys.toString();
                }
                // fall through: double pinyin shows the syllables
            case PY_9_KEY: {
                StringBuilder sb = new StringBuilder();
                for (Slot slot : slots()) {
                    sb.append(sb.length() > 0 ? "'" : "").append(slot.text);
                }
                return sb.toString();
            }
            case EN_PREDICTION_9_KEY:
                return spell(keys.toString(), 1).isEmpty() ? "" : spell(keys.toString(), 1).get(0);
            case BIHUA_9_KEY: {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < keys.length(); i++) {
                    sb.append(STROKES.charAt(keys.charAt(i) - '1'));
                }
                return sb.toString();
            }
            default:
                return keys.toString();
        }
    }

    // ---------------------------------------------------------------- parsing the keys into syllable slots

    private List<Slot> slots() {
        List<Slot> slots = new ArrayList<>();
        if (mode == BaseCommons.IME_MODE.PY_9_KEY) {
            slots.addAll(pinned);
            int from = pinned.isEmpty() ? 0 : pinned.get(pinned.size() - 1).keyEnd;
            parse(from, true, slots);
        } else if (mode == BaseCommons.IME_MODE.PY_QWERTY && plan() != null) {
            PinyinTable table = table();
            for (int i = 0; i < keys.length(); ) {
                char k1 = keys.charAt(i);
                if (k1 == '\'') {
                    i++;
                } else if (i + 1 < keys.length() && keys.charAt(i + 1) != '\'') {
                    List<String> list = DoublePinyin.decode(plan(), k1, keys.charAt(i + 1), table);
                    slots.add(new Slot(list, i + 2, list.isEmpty() ? keys.substring(i, i + 2) : list.get(0)));
                    i += 2;
                } else {
                    String initial = DoublePinyin.initialOf(k1);
                    List<String> list = initial == null || initial.isEmpty()
                            ? new ArrayList<String>() : table.withPrefix(initial);
                    slots.add(new Slot(list, i + 1, initial == null ? String.valueOf(k1) : initial));
                    i++;
                }
            }
        } else if (mode == BaseCommons.IME_MODE.PY_QWERTY) {
            parse(0, false, slots);
        }
        return slots;
    }

    /**
     * Fuzzy pinyin: adds to each slot the syllables paired with its own by the bits set in pref_fuzzy_status
     * (ime_config_file), after its own. Returns how many syllables of the first slot are its own.
     */
    private int widen(List<Slot> slots) {
        int mask = context.getSharedPreferences("ime_config_file", Context.MODE_PRIVATE)
                .getInt(context.getString(R.string.pref_fuzzy_status), 0);
        int typed = slots.isEmpty() ? 0 : slots.get(0).syllables.size();
        for (int k = 0; mask != 0 && k < slots.size(); k++) {
            Slot slot = slots.get(k);
            List<String> syllables = new ArrayList<>(slot.syllables);
            for (int i = 0; i < syllables.size(); i++) {
                for (int bit = 0; bit < FUZZY_PAIRS.length; bit++) {
                    String other = (mask & (1 << bit)) == 0 ? null : fuzzyPair(syllables.get(i), bit);
                    if (other != null && table().isSyllable(other) && !syllables.contains(other)) {
                        syllables.add(other);
                    }
                }
            }
            slots.set(k, new Slot(syllables, slot.keyEnd, slot.text));
        }
        return typed;
    }

    /** The fuzzy pairs in the bit order of pref_fuzzy_status (FuzzySettingActivity.saveStatus): initials, then finals. */
    private static final String[][] FUZZY_PAIRS = {{"zh", "z"}, {"ch", "c"}, {"sh", "s"}, {"n", "l"}, {"h", "f"},
            {"r", "l"}, {"k", "g"}, {"ang", "an"}, {"eng", "en"}, {"ing", "in"}, {"iang", "ian"}, {"uang", "uan"}};

    /** The syllable with the pair's one side put for the other, or null when it has neither. */
    private static String fuzzyPair(String syllable, int bit) {
        String[] pair = FUZZY_PAIRS[bit];
        if (bit < 7) {
            return syllable.startsWith(pair[0]) ? pair[1] + syllable.substring(pair[0].length())
                    : syllable.startsWith(pair[1]) ? pair[0] + syllable.substring(pair[1].length()) : null;
        }
        if (bit == 7 && syllable.matches(".*[iu]ang?")) {
            return null; // iang=ian and uang=uan are pairs of their own
        }
        return syllable.endsWith(pair[0]) ? syllable.substring(0, syllable.length() - pair[0].length()) + pair[1]
                : syllable.endsWith(pair[1]) ? syllable.substring(0, syllable.length() - pair[1].length()) + pair[0]
                : null;
    }

    /** Full pinyin (letters) or 9-key digits from key index from: the longest syllables that leave a parsable rest. */
    private void parse(int from, boolean digits, List<Slot> slots) {
        PinyinTable table = table();
        String s = keys.toString();
        int i = from;
        while (i < s.length()) {
            if (s.charAt(i) == '\'') {
                i++;
                continue;
            }
            int end = s.indexOf('\'', i);
            end = end < 0 ? s.length() : end;
            boolean[] ok = parsable(s.substring(i, end), digits, table);
            int taken = 0;
            for (int len = Math.min(6, end - i); len >= 1 && taken == 0; len--) {
                String part = s.substring(i, i + len);
                List<String> full = digits ? table.withDigits(part, false)
                        : (table.isSyllable(part) ? new ArrayList<>(Arrays.asList(part)) : new ArrayList<String>());
                if (!full.isEmpty() && (ok[len] || i + len == end)) {
                    slots.add(new Slot(full, i + len, full.get(0)));
                    taken = len;
                }
            }
            for (int len = Math.min(6, end - i); len >= 1 && taken == 0; len--) {
                String part = s.substring(i, i + len);
                List<String> prefixed = digits ? table.withDigits(part, true) : table.withPrefix(part);
                if (!prefixed.isEmpty()) {
                    slots.add(new Slot(prefixed, i + len, digits ? prefixed.get(0).substring(0, len) : part));
                    taken = len;
                }
            }
            if (taken == 0) {
                slots.add(new Slot(new ArrayList<String>(), end, s.substring(i, end)));
                taken = end - i;
            }
            i += taken;
        }
    }

    /** ok[k]: the part from k on is whole syllables, the last one possibly begun only. */
    private static boolean[] parsable(String part, boolean digits, PinyinTable table) {
        int n = part.length();
        boolean[] ok = new boolean[n + 1];
        ok[n] = true;
        for (int k = n - 1; k >= 0; k--) {
            for (int len = 1; len <= Math.min(6, n - k) && !ok[k]; len++) {
                String sub = part.substring(k, k + len);
                boolean whole = digits ? !table.withDigits(sub, false).isEmpty() : table.isSyllable(sub);
                boolean begun = k + len == n
                        && !(digits ? table.withDigits(sub, true) : table.withPrefix(sub)).isEmpty();
                ok[k] = (whole && ok[k + len]) || begun;
            }
        }
        return ok;
    }

    // ---------------------------------------------------------------- 9-key syllable filters

    /** Prepares the syllables (then letters) the next 9-key digits can begin with, at most count of them. */
    public void prepareFirstPageSyllableCodes(int count) {
        filterCodes.clear();
        if (mode != BaseCommons.IME_MODE.PY_9_KEY) {
            return;
        }
        int from = pinned.isEmpty() ? 0 : pinned.get(pinned.size() - 1).keyEnd;
        while (from < keys.length() && keys.charAt(from) == '\'') {
            from++;
        }
        int end = keys.indexOf("'", from);
        String digits = keys.substring(from, end < 0 ? keys.length() : end);
        if (digits.isEmpty()) {
            return;
        }
        LinkedHashSet<String> codes = new LinkedHashSet<>();
        PinyinTable table = table();
        for (int len = Math.min(6, digits.length()); len >= 1; len--) {
            codes.addAll(table.withDigits(digits.substring(0, len), false));
        }
        for (char c = 'a'; c <= 'z'; c++) {
            if (PinyinTable.T9_DIGITS.charAt(c - 'a') == digits.charAt(0)) {
                codes.add(String.valueOf(c));
            }
        }
        for (String code : codes) {
            if (count > 0 && filterCodes.size() >= count) {
                break;
            }
            filterCodes.add(code);
        }
    }

    public List<CharSequence> getFilterCodes() {
        return new ArrayList<>(filterCodes);
    }

    private void pinSyllable(int index) {
        if (index < 0 || index >= filterCodes.size()) {
            return;
        }
        String code = filterCodes.get(index).toString();
        int from = pinned.isEmpty() ? 0 : pinned.get(pinned.size() - 1).keyEnd;
        while (from < keys.length() && keys.charAt(from) == '\'') {
            from++;
        }
        PinyinTable table = table();
        List<String> syllables = table.isSyllable(code)
                ? new ArrayList<>(Arrays.asList(code)) : table.withPrefix(code);
        pinned.add(new Slot(syllables, from + code.length(), code));
        prepareFirstPageSyllableCodes(filterCodes.size());
    }

    // ---------------------------------------------------------------- candidates and pages

    public void prepareFirstPageSuggestions() {
        candidates = buildCandidates();
        page = 0;
    }

    /** The current page of candidates (a new, changeable list). */
    public List<CharSequence> getSuggestions(boolean unused) {
        List<CharSequence> list = new ArrayList<>();
        for (int i = page * pageSize; i < Math.min(candidates.size(), (page + 1) * pageSize); i++) {
            list.add(candidates.get(i).text);
        }
        return list;
    }

    /** Moves to the next page; false when there is none. */
    public boolean getNextPage() {
        if ((page + 1) * pageSize < candidates.size()) {
            page++;
            return true;
        }
        return false;
    }

    public boolean getPreviousPage() {
        if (page > 0) {
            page--;
            return true;
        }
        return false;
    }

    /** Index of the current page's first candidate. */
    public int getPageOffset() {
        return page * pageSize;
    }

    private List<Cand> buildCandidates() {
        List<Cand> result = new ArrayList<>();
        if (keys.length() == 0) {
            return result;
        }
        String typed = keys.toString();
        switch (mode) {
            case EN_PREDICTION_QWERTY:
            case WUBI_QWERTY:
            case BIHUA_9_KEY:
                result.add(new Cand(keysText(), 0, null));
                return result;
            case EN_PREDICTION_9_KEY:
                for (String word : spell(typed, 64)) {
                    result.add(new Cand(word, 0, null));
                }
                return result;
            default:
                break;
        }
        List<Slot> slots = slots();
        int own = widen(slots);
        int usable = 0;
        while (usable < slots.size() && !slots.get(usable).syllables.isEmpty()) {
            usable++;
        }
        if (usable == 0) {
            result.add(new Cand(typed.replace("'", ""), 0, null));
            return result;
        }
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        loadDictionaries();
        for (int n = usable; n >= 2; n--) {
            for (List<Word> dict : Arrays.asList(userWords, contactWords, cellWords)) {
                for (Word word : dict) {
                    if (word.syllables.length == n && matches(word.syllables, slots) && seen.add(word.text + n)) {
                        result.add(new Cand(word.text, n, word.syllables));
                    }
                }
            }
            if (n == usable) {
                // the whole composition, each syllable's first character
                StringBuilder text = new StringBuilder();
                String[] syllables = new String[n];
                for (int k = 0; k < n; k++) {
                    syllables[k] = slots.get(k).syllables.get(0);
                    text.append(table().charsOf(syllables[k]).get(0));
                }
                if (seen.add(text + "" + n)) {
                    result.add(new Cand(text.toString(), n, syllables));
                }
            }
        }
        List<String> firsts = slots.get(0).syllables;
        List<Cand> singles = new ArrayList<>();
        List<Cand> paired = new ArrayList<>();
        for (int k = 0; k < firsts.size(); k++) {
            for (String ch : table().charsOf(firsts.get(k))) {
                if (seen.add(ch + 1)) {
                    (k < own ? singles : paired).add(new Cand(ch, 1, new String[]{firsts.get(k)}));
                }
            }
        }
        // The paired syllables' characters (fuzzy pinyin) go in among the typed ones', common ones first.
        Comparator<Cand> byRank = new Comparator<Cand>() {
            @Override
            public int compare(Cand a, Cand b) {
                return Long.compare(table().rankOf(a.syllables[0], a.text), table().rankOf(b.syllables[0], b.text));
            }
        };
        Collections.sort(paired, byRank);
        for (int a = 0, f = 0; a < singles.size() || f < paired.size(); ) {
            boolean takePaired = f < paired.size() && (a == singles.size() || byRank.compare(paired.get(f), singles.get(a)) < 0);
            result.add(takePaired ? paired.get(f++) : singles.get(a++));
        }
        if (singleFilter) {
            List<Cand> single = new ArrayList<>();
            for (Cand cand : result) {
                if (cand.text.length() == 1) {
                    single.add(cand);
                }
            }
            return single;
        }
        return result;
    }

    private static boolean matches(String[] syllables, List<Slot> slots) {
        for (int k = 0; k < syllables.length; k++) {
            if (!slots.get(k).syllables.contains(syllables[k])) {
                return false;
            }
        }
        return true;
    }

    /** 9-key English: the letter spellings of the digits, at most limit of them. */
    private List<String> spell(String digits, int limit) {
        List<String> words = new ArrayList<>();
        words.add("");
        for (int i = 0; i < digits.length(); i++) {
            List<String> next = new ArrayList<>();
            for (String w : words) {
                for (char c = 'a'; c <= 'z'; c++) {
                    if (PinyinTable.T9_DIGITS.charAt(c - 'a') == digits.charAt(i) && next.size() < limit) {
                        next.add(w + (capsLock ? Character.toUpperCase(c) : c));
                    }
                }
            }
            words = next;
        }
        return digits.isEmpty() ? new ArrayList<String>() : words;
    }

    /** The pinyin table, the app's most frequent characters (assets/expindex.txt) first. */
    private PinyinTable table() {
        if (table == null) {
            List<String> common = new ArrayList<>();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open("expindex.txt"),
                        StandardCharsets.UTF_8));
                for (String line; (line = reader.readLine()) != null; ) {
                    String ch = line.split("\t")[0].trim();
                    if (ch.length() == 1) {
                        common.add(ch);
                    }
                }
            } catch (IOException ignored) {
                // no such asset: the table's own order
            } finally {
                com.sohu.inputmethod.util.StreamUtil.closeStream(reader);
            }
            table = PinyinTable.get(common);
        }
        return table;
    }

    // ---------------------------------------------------------------- emoji (the stand-in has no emoji table)

    public boolean hasEmoji(String text) {
        return false;
    }

    public String getEmojiCode(String text) {
        return text;
    }

    public String getEmojiGoogleUnicodeString(String code) {
        return code;
    }

    // ---------------------------------------------------------------- dictionaries (plain files)

    private File dictFile(String name) {
        File dir = new File(context.getFilesDir(), "dict");
        dir.mkdirs();
        return new File(dir, name);
    }

    private synchronized void loadDictionaries() {
        if (userWords == null) {
            userWords = readWords(dictFile(USER_DICT));
            contactWords = readWords(dictFile(CONTACT_DICT));
            cellWords = readWords(dictFile(CELL_DICT));
        }
    }

    private static List<Word> readWords(File file) {
        List<Word> words = new ArrayList<>();
        if (!file.isFile()) {
            return words;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            for (String line; (line = reader.readLine()) != null; ) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2) {
                    String[] syllables = parts[1].toLowerCase().split("'");
                    if (syllables.length == parts[0].length() && syllables.length > 1) {
                        words.add(new Word(parts[0], syllables));
                    }
                }
            }
        } catch (IOException ignored) {
            // what was read stays
        } finally {
            com.sohu.inputmethod.util.StreamUtil.closeStream(reader);
        }
        return words;
    }

    private static boolean writeWords(File file, List<Word> words, boolean append) {
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8);
            for (Word word : words) {
                StringBuilder syllables = new StringBuilder();
                for (String s : word.syllables) {
                    syllables.append(syllables.length() > 0 ? "'" : "").append(s);
                }
                writer.write(word.text + " " + syllables + "\n");
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            com.sohu.inputmethod.util.StreamUtil.closeStream(writer);
        }
    }

    /** A word made of several choices goes to the front of the user dictionary. */
    private void learn(Word word) {
        loadDictionaries();
        for (int i = userWords.size() - 1; i >= 0; i--) {
            if (userWords.get(i).text.equals(word.text)) {
                userWords.remove(i);
            }
        }
        userWords.add(0, word);
        writeWords(dictFile(USER_DICT), userWords, false);
    }

    /** Merges a user dictionary file into the user dictionary: words added, or -1 when it cannot be read. */
    public int changeBin2UsrDict(byte[] pathBytes, boolean merge) {
        File file = new File(new String(pathBytes));
        if (!file.isFile()) {
            return -1;
        }
        loadDictionaries();
        List<Word> read = readWords(file);
        if (!merge) {
            userWords.clear();
        }
        int added = 0;
        for (Word word : read) {
            boolean known = false;
            for (Word w : userWords) {
                known |= w.text.equals(word.text);
            }
            if (!known) {
                userWords.add(word);
                added++;
            }
        }
        return writeWords(dictFile(USER_DICT), userWords, false) ? added : -1;
    }

    /** Imports cell dictionary files ("word syl'syl" lines); reports the words imported and the files read. */
    public void importCellDict(Context context, ArrayList<String> paths, OnImportCellBinCallback callback) {
        loadDictionaries();
        List<Word> imported = new ArrayList<>();
        ArrayList<String> done = new ArrayList<>();
        if (paths != null) {
            for (String path : paths) {
                File file = new File(path);
                if (file.isFile()) {
                    imported.addAll(readWords(file));
                    done.add(file.getName());
                }
            }
        }
        boolean ok = writeWords(dictFile(CELL_DICT), imported, true);
        if (ok) {
            cellWords.addAll(imported);
        }
        if (callback != null) {
            callback.onResult(ok ? imported.size() : -1, done);
        }
    }

    /** Reads the contacts' names into the contact dictionary; the bundle's "import_num" is how many (also kept). */
    public void syncContactDict(OnResultListener listener) {
        List<Word> words = new ArrayList<>();
        BaseCommons.RESPONSE_CODE code = BaseCommons.RESPONSE_CODE.RESPONSE_SUCCESS;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts.DISPLAY_NAME}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(0);
                String[] syllables = name == null || name.length() < 2 ? null : PinyinTable.readingsOf(name);
                if (syllables != null) {
                    words.add(new Word(name, syllables));
                }
            }
        } catch (Exception e) {
            code = BaseCommons.RESPONSE_CODE.RESPONSE_FAILED;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (code == BaseCommons.RESPONSE_CODE.RESPONSE_SUCCESS && !writeWords(dictFile(CONTACT_DICT), words, false)) {
            code = BaseCommons.RESPONSE_CODE.RESPONSE_FAILED;
        }
        if (code == BaseCommons.RESPONSE_CODE.RESPONSE_SUCCESS) {
            loadDictionaries();
            contactWords = words;
            // the count the dictionary screen shows (its string pref_last_contact_imported_num)
            setIntValue("pref_last_contact_imported_num", words.size(), true);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("import_num", words.size());
        if (listener != null) {
            listener.onResult(BaseCommons.REQUEST_TYPE.SYNC_CONTACT_DICT, bundle, code);
        }
    }

    public void clearContactDict() {
        dictFile(CONTACT_DICT).delete();
        loadDictionaries();
        contactWords = new ArrayList<>();
    }

    /** Forgets the loaded dictionaries, so the files are read again. */
    public synchronized void reloadDictionaries() {
        userWords = null;
    }

    // ---------------------------------------------------------------- engine values

    private SharedPreferences values() {
        return context.getSharedPreferences("engine_values", Context.MODE_PRIVATE);
    }

    public int getIntValue(String key, int defValue) {
        return values().getInt(key, defValue);
    }

    public void setIntValue(String key, int value, boolean apply) {
        SharedPreferences.Editor editor = values().edit().putInt(key, value);
        if (apply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
