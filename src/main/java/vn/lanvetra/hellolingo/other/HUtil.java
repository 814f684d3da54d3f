package vn.lanvetra.hellolingo.other;

import android.content.Context;

import vn.lanvetra.hellolingo.util.IabHelper;

/**
 * Small helpers shared by the screens, and the app's one billing helper.
 */
public class HUtil {

    public static IabHelper mHelper;

    /**
     * At least two digits: 5 gives "05", 12 gives "12".
     */
    public static String formatDigits(int number) {
        return (number >= 0 && number < 10) ? "0" + number : String.valueOf(number);
    }

    public static int dipToPixel(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
