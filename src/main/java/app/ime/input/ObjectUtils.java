/*
 * Returns obj when it is non-null, else defaultObj, and throws NullPointerException when both are
 * null.
 */
package app.ime.input;

import java.util.Objects;

public final class ObjectUtils {
    public static Object firstNonNull(Object obj, Object defaultObj) {
        return obj != null ? obj : Objects.requireNonNull(defaultObj, "defaultObj");
    }
}
