/*
 * Integer status codes: NONE is 0, the three active states 1 to 3.
 */
package vn.lanvetra.hellolingo.type;

public class TypeStatus {
    public static final int NONE = 0;
    public static final int TYPING = 1;
    public static final int RECORDING = 2;
    public static final int LISTEING = 3;
}
