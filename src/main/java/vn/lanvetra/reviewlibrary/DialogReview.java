/*
 * Builds a non-cancelable alert dialog from a layout with a message and two buttons, and reports
 * which button was pressed to an OnClick listener. The constructor inflates the view and creates
 * the dialog but shows nothing; callers set the texts, then call showDialog. Any button press
 * dismisses the dialog before the listener runs.
 */
package vn.lanvetra.reviewlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public class DialogReview implements View.OnClickListener {
    TextView messageTextView;
    TextView btnActionNagetive;
    TextView btnActionPositive;
    AlertDialog dialogReview;
    Activity activityCall;
    OnClick onClick;

    public DialogReview(Activity activity, OnClick onClick) {
        this.activityCall = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.dialog_message_review, null);

        messageTextView = (TextView) view.findViewById(R.id.tv_message);

        btnActionNagetive = (TextView) view.findViewById(R.id.btn_action_nagetive);
        btnActionPositive = (TextView) view.findViewById(R.id.btn_action_positive);

        btnActionNagetive.setOnClickListener(this);

        btnActionPositive.setOnClickListener(this);

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setView(view);
        dialogReview = dialog.create();
        // Back and outside touches don't close it, so only a button press or dismissDialog does.
        dialogReview.setCancelable(false);

        this.onClick = onClick;
    }

    /**
     * The int overloads take a string resource id.
     */
    public void setContentMessage(int contentMessage) {
        this.messageTextView.setText(contentMessage);
    }

    public void setContentMessage(String contentMessage) {
        this.messageTextView.setText(contentMessage);
    }

    public void setTextLeftButton(String text) {
        this.btnActionNagetive.setText(text);
    }

    public void setTextLeftButton(int text) {
        this.btnActionNagetive.setText(text);
    }

    public void setTextRightButton(String text) {
        this.btnActionPositive.setText(text);
    }

    public void setTextRightButton(int text) {
        this.btnActionPositive.setText(text);
    }

    public void showDialog() {
        // A dialog can't be shown over an activity that is closing, so the call does nothing then.
        if (!activityCall.isFinishing())
            dialogReview.show();
    }

    public void dismissDialog() {
        dialogReview.dismiss();
    }

    public interface OnClick {
        void onButtonLaterClick();

        void onButtonReviewClick();
    }

    @Override
    public void onClick(View v) {
        // Dismissed first so the dialog is gone even when the review callback leaves for another
        // activity.
        dialogReview.dismiss();
        // The left (nagetive) button means later, the right (positive) one review.
        if (v.getId() == R.id.btn_action_nagetive) {
            onClick.onButtonLaterClick();
        } else if (v.getId() == R.id.btn_action_positive) {
            onClick.onButtonReviewClick();
        }
    }
}
