/*
 * Keeps at most one progress dialog: show first closes any earlier one and then opens a
 * non-cancellable one, and dimiss closes it if showing and drops the reference, so either call may
 * repeat.
 */
package vn.lanvetra.hellolingo.other;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog shown while a server call runs.
 */
public class ShowDialogProgress {

    private static ProgressDialog progressDialog;

    public static void show(Context context) {
        dimiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dimiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
