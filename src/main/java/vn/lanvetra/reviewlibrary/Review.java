package vn.lanvetra.reviewlibrary;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Single shared instance that decides when to ask for a store review, scoring the session against
 * stored counters and times.
 */
public class Review implements DialogReview.OnClick {
    public long durationTimeLastReview;
    DialogReview dialogReview;
    public int mOpenApp;
    public int mActionPositive, mActionNegative;
    public int mClickLater;
    public int mTotalActionPositive;
    public int mTotalActionNegative;
    public Activity mActivity;
    public static Review instance = new Review();
    public long timeClickLater;
    public long timeClickReview;
    public long timeStartReview;
    public long timeLastShowDialog;
    public long timeFistOpenApp;
    public long timeOpenApp;

    public void initReview(Activity activity) {
        // Resets session state only when there is no live activity, so repeated calls from one
        // activity change nothing; an activity made anew for the same session (a rotation) only
        // takes over the dialog.
        if (mActivity == null || mActivity.isFinishing()) {
            mActionPositive = 0;
            mActionNegative = 0;
            mActivity = activity;
            timeOpenApp = System.currentTimeMillis();

            // The stored counters are loaded first, so this launch is counted on top of them; on
            // the first run the stored count is 0.
            HandleDataLocal.loadDataFromLocal();
            if (mOpenApp++ == 0) {
                timeFistOpenApp = System.currentTimeMillis();
            }

            dialogReview = new DialogReview(mActivity, this);
        } else if (mActivity != activity) {
            mActivity = activity;
            dialogReview = new DialogReview(mActivity, this);
        }
    }

    /**
     * Scores one point for a first open and one for a session longer than MIN_TIME_OPEN_APP, plus
     * positive and minus negative actions; for example 1 + 1 + 1 - 1 = 2 reaches MIN_POINT_SHOW.
     */
    private boolean isShowDialog() {
        int point = 0;
        // No points count until DISTANCE_TIME_BETWEEN_TWO_SHOW has passed since the last show.
        if (enoughTimeShowReview()) {
            if (isFirstOpenApp()) {
                point++;
            }

            if (getDurationOpenApp() > Constant.MIN_TIME_OPEN_APP) {
                point++;
            }

            if (timeClickReview == 0 || !userReviewed() || (userReviewed() && enoughTimeRenewReview())) {
                point = point - mActionNegative;
                point = point + mActionPositive;
            }

            Log.d("Review", "point: " + point);

            if (point >= Constant.MIN_POINT_SHOW) {
                return true;
            }
        }

        return false;
    }

    /**
     * resId 0 selects the default message; returns true only when the dialog was asked to show.
     */
    public boolean showDialogRate(int resId) {
        /**
         * @return true if showing dialog
         * @return false if not show dialog
         */
        if (isShowDialog()) {
            // Stamped before showing, so both the ten-minute gap and the thirty-day gap count from
            // this moment.
            timeLastShowDialog = System.currentTimeMillis();

            String message = mActivity.getString(R.string.message_review_app);
            if (resId != 0) {
                message = mActivity.getString(resId);
            }
            dialogReview.setContentMessage(message);
            dialogReview.showDialog();

            return true;
        }

        return false;
    }

    /**
     * Counts as reviewed when the store activity stayed open at least MIN_TIME_REVIEW, which is 10
     * seconds.
     */
    public boolean userReviewed() {
        return durationTimeLastReview >= Constant.MIN_TIME_REVIEW;
    }

    private boolean enoughTimeRenewReview() {
        long durationWithLastReview = System.currentTimeMillis() - timeLastShowDialog;
        return durationWithLastReview > Constant.MIN_TIME_RESHOW_DIALOG;
    }

    private boolean enoughTimeShowReview() {
        long timeWithLastReview = System.currentTimeMillis() - timeLastShowDialog;
        return timeWithLastReview > Constant.DISTANCE_TIME_BETWEEN_TWO_SHOW;
    }

    private long getDurationOpenApp() {
        return System.currentTimeMillis() - timeOpenApp;
    }

    private boolean isFirstOpenApp() {
        return mOpenApp == 1;
    }

    /**
     * Call this for the counters and timestamps to survive to the next launch. A finishing
     * activity and its dialog are let go; the next initReview starts a new session.
     */
    public void onDestroy() {
        HandleDataLocal.saveDataLocal();
        if (mActivity.isFinishing()) {
            mActivity = null;
            dialogReview = null;
        }
    }

    public void doActionPositive() {
        mActionPositive++;
        mTotalActionPositive++;
    }

    public void doActionNegative() {
        mActionNegative++;
        mTotalActionNegative++;
    }

    /**
     * Within thirty days of the last show, timeClickReview stays unchanged here.
     */
    @Override
    public void onButtonLaterClick() {
        if (enoughTimeRenewReview()) {
            timeClickReview = System.currentTimeMillis();
        }
        mClickLater++;
        timeClickLater = System.currentTimeMillis();
    }

    @Override
    public void onButtonReviewClick() {
        timeClickReview = System.currentTimeMillis();
        String packageName = mActivity.getPackageName();
        String url = "market://details?id=" + packageName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));

        timeStartReview = System.currentTimeMillis();
        // The matching onActivityResult must be passed the request code, so the time spent in the
        // store gets measured. Without an app for the store link nothing opens.
        try {
            mActivity.startActivityForResult(intent, Constant.REQUEST_CODE_ACTIVITY);
        } catch (ActivityNotFoundException e) {
            Log.d("Review", "no app opens " + url);
        }
    }

    public void onActivityResult(int requestCode) {
        if (requestCode == Constant.REQUEST_CODE_ACTIVITY) {
            // Time spent away in the store, which userReviewed compares with MIN_TIME_REVIEW.
            durationTimeLastReview = System.currentTimeMillis() - timeStartReview;
        }
    }
}
