package vn.lanvetra.hellolingo.other;

/**
 * Debug logging; isDebug is true in this build.
 */
public class Log {

    public static boolean isDebug = true;

    public static void show(String message) {
        if (isDebug) {
            // Callers may pass an exception's null message.
            android.util.Log.d("HelloLingo", String.valueOf(message));
        }
    }
}
