/*
 * Turns a string of key codes into lexicon candidates and then into a list of text key
 * definitions. splitSegments works on a copy: it collapses repeated ';', marks separator-word
 * segments with ':' through insertColons, and adds ';' wherever the next character is not larger,
 * so each segment is a strictly rising run. parseCandidates looks each segment up in the Lexicon,
 * and buildTokens turns the candidates into keys, adjusting key codes between neighbours. A
 * segment the lexicon does not know gives a null candidate, and that makes buildTokens return null
 * for the whole list.
 */
package com.wellelor.input_sogou.utlis;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import app.ime.core.Candidate;
import app.ime.core.KeyDefinition;
import app.ime.core.Lexicon;

public class SegmentUtils {
    // Appends ':' after segments that are separator words
    public static void insertColons(StringBuffer stringBuffer) {
        // Scans from the end for segment ends, meaning each ';' and the final character; last
        // holds the exclusive end of the segment under test.
        int last = stringBuffer.length();
        int lastIndex = last - 1;


        for (int i = lastIndex; i > 0; i--) {
            char currentChar = stringBuffer.charAt(i);
            if (currentChar == ';' ||
                    (currentChar != ';' && i == lastIndex)) {
                if (currentChar == ';') {
                    last = i;
                }
                // Walks back from that end and tests the text from each point where the character
                // drops and from index 0; for "12;34" it tests "34" and "12;34" up to the end,
                // then "12" before the ';'. A match inserts ':' at last, which only shifts
                // characters at or after last, so the indices still to be read stay valid.
                for (int j = i; j > -1; j--) {
                    if (j > 0) {
                        if (stringBuffer.charAt(j - 1) > stringBuffer.charAt(j)) {
                            String mayBeSepWord = stringBuffer.substring(j, last);
                            if (containsIgnoreCase(mayBeSepWord, Lexicon.SEPARATOR_WORDS)) {
                                stringBuffer.insert(last, ':');
                            }
                        }
                    } else {
                        String mayBeSepWord = stringBuffer.substring(j, last);
                        if (containsIgnoreCase(mayBeSepWord, Lexicon.SEPARATOR_WORDS)) {
                            stringBuffer.insert(last, ':');
                        }
                    }
                }
            }
        }
    }

    public static void addCandidateTokens(LinkedList<KeyDefinition> tokens, Candidate candidate, boolean add) {
        // A placeholder, or a forced add, becomes one key from the combined code; otherwise the
        // candidate gives two keys, its first and then its second code.
        if (candidate.isPlaceholder() || add) {
            tokens.add(KeyDefinition.createTextKey("",
                    candidate.getCombinedCode()));
        } else {
            tokens.add(KeyDefinition.createTextKey("",
                    candidate.getFirstCode()));
            tokens.add(KeyDefinition.createTextKey("",
                    candidate.getSecondCode()));
        }
    }

    public static LinkedList<KeyDefinition> buildTokens(List<Candidate> candidates) {
        // Null is returned for a null or empty list or for any null element, so one unknown
        // segment from parseCandidates voids the whole result.
        if (candidates == null) {
            return null;
        }
        int size = candidates.size();
        if (size == 0) {
            return null;
        }
        for (Candidate candidate : candidates) {
            if (candidate == null) return null;
        }
        LinkedList<KeyDefinition> tokens = new LinkedList<>();
        Candidate preCandidate = null;

        for (int k = 0; k < size; k++) {
            Candidate candidate = candidates.get(k);


            if (k == 0) {
                addCandidateTokens(tokens, candidate, false);
            }
            if (k > 0) {
                if (preCandidate != null && candidate != null) {
                    // When the previous code is 125, 1245 or 13 and the current candidate is a
                    // prefix word, the last key already in the list gets code 104, 103 or 107.
                    if (preCandidate.code.equals("125")
                            && matchesAny(candidate, Lexicon.PREFIX_WORDS)) {
                        tokens.getLast().setKeyCode(104);
                    }

                    if (preCandidate.code.equals("1245")
                            && matchesAny(candidate, Lexicon.PREFIX_WORDS)) {
                        tokens.getLast().setKeyCode(103);
                    }

                    if (preCandidate.code.equals("13")
                            && matchesAny(candidate, Lexicon.PREFIX_WORDS)) {
                        tokens.getLast().setKeyCode(107);
                    }

                    // The 105 key added after a previous separator word is removed again when a
                    // non-placeholder follows, unless that separator was marked with ':' (isSep
                    // 2).
                    if (!candidate.isPlaceholder()) {
                        if (matchesAny(preCandidate, Lexicon.SEPARATOR_WORDS)) {
                            if (preCandidate.isSep != 2) {
                                tokens.removeLast();
                            }
                        }
                    }
                }
                // After a non-placeholder or a marked separator the current candidate follows the
                // usual one-or-two-key rule; after any other placeholder it is forced into one
                // combined-code key, and a 26 following a special word changes that key to 111.
                if (!preCandidate.isPlaceholder() || preCandidate.isSep == 2) {
                    addCandidateTokens(tokens, candidate, false);
                } else {
                    addCandidateTokens(tokens, candidate, true);
                    if (candidate != null) {
                        String curCode = candidate.code;
                        if (curCode.equals("26")
                                && matchesAny(preCandidate, Lexicon.SPECIAL_WORDS)) {
                            tokens.getLast().setKeyCode(111);
                        }
                    }
                }
            }

            // Every separator word gets a trailing 105 key, which the next iteration may remove as
            // described above.
            if (candidate != null && matchesAny(candidate, Lexicon.SEPARATOR_WORDS)) {
                tokens.add(KeyDefinition.createTextKey("",
                        105));
            }
            preCandidate = candidate;
        }
        return tokens;
    }

    public static boolean containsIgnoreCase(String code, String[] words) {
        for (String word : words) {
            if (word.equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    public static boolean matchesAny(Candidate candidate, String[] keywrods) {
        final String code = candidate.code;
        for (String word : keywrods) {
            if (word.equalsIgnoreCase(code)) {
                return true;
            }
        }
        return false;
    }

    public static void removeDuplicateSemicolons(StringBuffer stringBuffer) {
        // Walks from the end with last as the nearest kept character, so ";;;" shrinks to one ';';
        // the buffer must not be empty.
        char last = stringBuffer.charAt(stringBuffer.length() - 1);
        for (int i = stringBuffer.length() - 2; i >= 0; i--) {
            char currentChar = stringBuffer.charAt(i);
            if (last == ';' && currentChar == ';') {
                stringBuffer.deleteCharAt(i);
            } else {
                last = currentChar;
            }
        }
    }

    public static List<Candidate> parseCandidates(StringBuffer stringBuffer, Lexicon lexicon) {
        List<Candidate> candidates = new ArrayList<>();
        String[] subSegments = splitSegments(stringBuffer);
        if (subSegments == null) {
            return null;
        }
        for (int i = 0; i < subSegments.length; i++) {
            String mayBeChar = subSegments[i];
            if (mayBeChar == null || TextUtils.isEmpty(mayBeChar)) continue;
            boolean inc = false;
            // A segment holding ':' was marked by insertColons; its last character is dropped
            // before the lookup.
            if (mayBeChar.contains(":")) {
                mayBeChar = mayBeChar.substring(0, mayBeChar.length() - 1);
                inc = true;
            }
            Candidate candidate = lexicon.lookup(mayBeChar);
            if (candidate != null) {
                // The found candidate is cloned before isSep may be set to 2, so the change is
                // made on the clone and not on the object lookup returned.
                candidate = candidate.clone();
                if (inc) {
                    if (containsIgnoreCase(mayBeChar, Lexicon.SEPARATOR_WORDS)) {
                        candidate.isSep = 2;
                    }
                }
            }
            candidates.add(candidate);
        }
        return candidates;
    }

    public static boolean isSpecialCandidate(Candidate candidate) {
        for (String word : Lexicon.SPECIAL_WORDS) {
            if (word.equalsIgnoreCase(candidate.code)) {
                return true;
            }
        }
        return false;
    }

    public static String[] splitSegments(StringBuffer stringBuffer) {
        StringBuffer copy = new StringBuffer(stringBuffer.toString());
        String[] subSegments;

        if (TextUtils.isEmpty(copy)) {
            return null;
        } else if (copy.length() == 1) {
            char c = copy.charAt(0);
            if (c == ';') {
                return null;
            }
            subSegments = new String[]{copy.toString()};
            return subSegments;
        } else {
            removeDuplicateSemicolons(copy);
            insertColons(copy);

            char next = copy.charAt(copy.length() - 1);
            char currentChar;
            for (int i = copy.length() - 2; i >= 0; i--) {
                currentChar = copy.charAt(i);
                // Inserts ';' after any character not smaller than the one to its right, so "1213"
                // becomes "12;13"; ':' sorts above every digit, so a ':' right after a code stays
                // with it.
                if (currentChar >= next && currentChar != ';') {
                    copy.insert(i + 1, ';');
                }
                next = currentChar;
            }
            if (TextUtils.isEmpty(copy)) {
                return null;
            } else if (copy.length() == 1) {
                if (copy.charAt(0) == ';') {
                    return null;
                }
            }
            // split drops trailing empty strings, while a leading ';' leaves an empty first
            // element that parseCandidates skips.
            subSegments = copy.toString().split(";");
            return subSegments;
        }
    }
}
