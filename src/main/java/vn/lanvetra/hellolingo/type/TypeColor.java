/*
 * Integer codes for seven colors, numbered 1 to 7 with none at 0.
 */
package vn.lanvetra.hellolingo.type;

public class TypeColor {
    public static final int BLUE = 1;
    public static final int CYAN = 2;
    public static final int GREEN = 3;
    public static final int INDIGO = 4;
    public static final int ORANGE = 5;
    public static final int PINK = 6;
    public static final int RED = 7;
}
