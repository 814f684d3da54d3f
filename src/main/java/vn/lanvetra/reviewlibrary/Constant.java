/*
 * Settings shared by the review prompt: the preference file and keys HandleDataLocal stores under,
 * time limits in milliseconds, the score that shows the dialog and the store request code.
 */
package vn.lanvetra.reviewlibrary;

public class Constant {
    public static final String KEY_TIME_LAST_SHOW = "KEY_TIME_LAST_SHOW";
    public static final String KEY_TIME_LAST_REVIEW = "KEY_TIME_LAST_REVIEW";
    public static final String KEY_OPEN_APP = "KEY_OPEN_APP";
    public static final String KEY_TIME_CLICK_LATER = "KEY_TIME_CLICK_LATER";
    public static final String KEY_TIME_CLICK_REVIEW = "KEY_TIME_CLICK_REVIEW";
    public static final String KEY_ACTION_POSITIVE = "KEY_ACTION_POSITIVE";
    public static final String KEY_ACTION_NAGETIVE = "KEY_ACTION_NAGETIVE";

    public static final String FILE_CONFIG = "FILE_CONFIG";

    public static long MIN_TIME_OPEN_APP = 2 * 60 * 1000;// render to milliseconds
    public static long DISTANCE_TIME_BETWEEN_TWO_SHOW = 10 * 60 * 1000;// render to milliseconds
    /**
     * The 30L keeps the product long: 30 days is 2,592,000,000 ms, past the int maximum of
     * 2,147,483,647.
     */
    public static long MIN_TIME_RESHOW_DIALOG = 30L * 24 * 60 * 60 * 1000;// render to milliseconds
    public static long MIN_TIME_REVIEW = 10 * 1000;// render to milliseconds
    /**
     * Review shows the dialog once its score reaches this.
     */
    public static int MIN_POINT_SHOW = 2;

    public static int REQUEST_CODE_ACTIVITY = 111;
    public static final String MESSAGE_ERROR_APP = "You must call function Review.initReview()";
}
