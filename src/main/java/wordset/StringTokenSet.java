/*
 * Holds one non-null string and tests whether it equals an entry in a comma-separated list;
 * equality, hash and text all come from that string, and copy makes a new instance with it.
 */
package wordset;

import java.util.regex.Pattern;

/**
 * A set of tokens wrapped around a single string.
 */
public class StringTokenSet implements TokenSet {
    public static final Pattern SPACE_PATTERN = Pattern.compile(" ");
    public static final Pattern COMMA_PATTERN = Pattern.compile(",");
    public final String value;

    public StringTokenSet(String text) {
        if (text == null) {
            throw new IllegalArgumentException();
        }
        value = text;
    }

    @Override
    public TokenSet copy() {
        return new StringTokenSet(getText());
    }

    @Override
    public boolean contains(String token) {
        // An empty value matches any list.
        if ("".equals(value))
            return true;
        // Only plain spaces are removed before splitting: for value "b", the list "a, b ,c"
        // becomes "a,b,c" and matches on its second part.
        String normalized = SPACE_PATTERN.matcher(token).replaceAll("");
        for (String part : COMMA_PATTERN.split(normalized)) {
            if (value.equals(part)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StringTokenSet that = (StringTokenSet) o;

        return value.equals(that.value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return getText();
    }

    @Override
    public String getText() {
        return value;
    }
}
