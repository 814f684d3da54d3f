package vn.lanvetra.hellolingo.other;

/**
 * App-wide constants.
 */
public class Constant {
    /**
     * Seconds from a user's time_update_key until the round's keys reset: one day.
     */
    public static final int TIME_RESET_ROUND = 24 * 60 * 60;
}
