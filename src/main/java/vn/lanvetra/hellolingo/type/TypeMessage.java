/*
 * Integer codes telling a text message (1) from an audio message (2).
 */
package vn.lanvetra.hellolingo.type;

public class TypeMessage {
    public static final int TEXT_MESSAGE = 1;
    public static final int AUDIO_MESSAGE = 2;
}
