package wordset;

/**
 * A set of tokens.
 */
public interface TokenSet {
    /**
     * Whether the token of this set appears in the given comma-separated list.
     *
     * @param token comma-separated list of tokens
     * @return <tt>true</tt> if the list holds this set's token
     */
    public boolean contains(String token);

    /**
     * Gets an independent copy of this token set.
     */
    public TokenSet copy();

    /**
     * Returns a string representation of the set of tokens.
     */
    @Override
    public String toString();

    /**
     * Gets the wrapped text.
     */
    public String getText();
}
