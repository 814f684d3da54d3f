package vn.lanvetra.hellolingo.dialogs;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * "Please wait" dialog.
 */
public class DialogWaiting extends ProgressDialog {

    public DialogWaiting(Activity activity) {
        super(activity);
    }
}
