/*
 * Callback that tells a handler which half, left or right, to expect next.
 */
package app.ime.input;

public interface LeftFirstListener {
    public void setLeftFirst(Boolean left);
}
