/*
 * Delivery state codes for a message, from fail at 0 to seen at 3.
 */
package vn.lanvetra.hellolingo.type;

public class TypeStatusMessage {
    public static final int fail = 0;
    public static final int sending = 1;
    public static final int sent = 2;
    public static final int seen = 3;
}
