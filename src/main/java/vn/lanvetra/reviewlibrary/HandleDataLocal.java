/*
 * Copies the Review singleton's counters and timestamps to and from the private preference file
 * FILE_CONFIG. Review.initReview calls loadDataFromLocal before counting the launch, and
 * Review.onDestroy calls saveDataLocal, so the values carry across launches. Both methods need
 * Review.initReview to have set an activity and throw otherwise.
 */
package vn.lanvetra.reviewlibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class HandleDataLocal {
    public static void saveDataLocal() {
        // The activity supplies the preferences; it is null before initReview and after onDestroy
        // lets a finishing activity go.
        if (Review.instance.mActivity == null) {
            throw new RuntimeException(Constant.MESSAGE_ERROR_APP);
        }

        SharedPreferences preferences = Review.instance.mActivity.getSharedPreferences(Constant.FILE_CONFIG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(Constant.KEY_OPEN_APP, Review.instance.mOpenApp);
        // Only lifetime totals are stored; the per-session action counts start at 0 in each
        // initReview.
        editor.putInt(Constant.KEY_ACTION_POSITIVE, Review.instance.mTotalActionPositive);
        editor.putInt(Constant.KEY_ACTION_NAGETIVE, Review.instance.mTotalActionNegative);

        editor.putLong(Constant.KEY_TIME_CLICK_LATER, Review.instance.timeClickLater);
        editor.putLong(Constant.KEY_TIME_CLICK_REVIEW, Review.instance.timeClickReview);
        editor.putLong(Constant.KEY_TIME_LAST_SHOW, Review.instance.timeLastShowDialog);
        editor.putLong(Constant.KEY_TIME_LAST_REVIEW, Review.instance.durationTimeLastReview);
        // apply writes in the background without reporting failure.
        editor.apply();
    }

    public static void loadDataFromLocal() {
        if (Review.instance.mActivity == null) {
            throw new RuntimeException(Constant.MESSAGE_ERROR_APP);
        }

        // Any key not yet stored reads back as zero.
        SharedPreferences prfs = Review.instance.mActivity.getSharedPreferences(Constant.FILE_CONFIG, Context.MODE_PRIVATE);
        // initReview adds one after this, so the first launch gives 1.
        Review.instance.mOpenApp = prfs.getInt(Constant.KEY_OPEN_APP, 0);
        Review.instance.mTotalActionPositive = prfs.getInt(Constant.KEY_ACTION_POSITIVE, 0);
        Review.instance.mTotalActionNegative = prfs.getInt(Constant.KEY_ACTION_NAGETIVE, 0);
        Review.instance.timeClickLater = prfs.getLong(Constant.KEY_TIME_CLICK_LATER, 0);
        Review.instance.timeClickReview = prfs.getLong(Constant.KEY_TIME_CLICK_REVIEW, 0);
        Review.instance.timeLastShowDialog = prfs.getLong(Constant.KEY_TIME_LAST_SHOW, 0);
        Review.instance.durationTimeLastReview = prfs.getLong(Constant.KEY_TIME_LAST_REVIEW, 0);
    }
}
