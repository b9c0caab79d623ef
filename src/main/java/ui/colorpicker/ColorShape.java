/*
 * Color shape codes: circle is 0, square is 1.
 */
package ui.colorpicker;

public @interface ColorShape {
    int SHAPE_CIRCLE = 0;
    int SHAPE_SQUARE = 1;
}
