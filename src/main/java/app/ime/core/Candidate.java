package app.ime.core;

/**
 * One braille cell of the Lexicon and the engine keys it stands for. The keys are those of double
 * pinyin plan 2, which the braille ways give the engine: an initial (a placeholder, waiting for its
 * final) is one key; a final is one key after an initial (the combined code) and two keys when it
 * stands alone (first and second code, a syllable with no initial). isSep is 2 when SegmentUtils
 * finds a separator word closed by ';' or by the end of the input.
 */
public class Candidate {
    public String code;
    public int isSep;
    private final int firstCode;
    private final int secondCode;
    private final int combinedCode;
    private final boolean placeholder;

    public Candidate(String code, int firstCode, int secondCode, int combinedCode, boolean placeholder) {
        this.code = code;
        this.firstCode = firstCode;
        this.secondCode = secondCode;
        this.combinedCode = combinedCode;
        this.placeholder = placeholder;
    }

    public boolean isPlaceholder() {
        return placeholder;
    }

    public int getCombinedCode() {
        return combinedCode;
    }

    public int getFirstCode() {
        return firstCode;
    }

    public int getSecondCode() {
        return secondCode;
    }

    @Override
    public Candidate clone() {
        Candidate copy = new Candidate(code, firstCode, secondCode, combinedCode, placeholder);
        copy.isSep = isSep;
        return copy;
    }
}
