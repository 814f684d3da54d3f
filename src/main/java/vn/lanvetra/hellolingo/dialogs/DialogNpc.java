package vn.lanvetra.hellolingo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import vn.lanvetra.hellolingo.other.HandlerClickButton;

/**
 * A message with a positive button (OK unless set) and, when its action is set, a negative one
 * (Cancel unless set); each button closes the dialog and runs its action. With the positive
 * button hidden, closing the message (Back, a tap outside) runs the positive action.
 */
public class DialogNpc {

    private Context context;
    private String contentMessage;
    private int textActionPositive = android.R.string.ok;
    private int textActionNegative = android.R.string.cancel;
    private HandlerClickButton actionPositive, actionNegative;
    private int visibilityActionPositive = View.VISIBLE;

    public DialogNpc(Context context) {
        this.context = context;
    }

    public void setContentMessage(String contentMessage) {
        this.contentMessage = contentMessage;
    }

    public void setContentMessage(int resId) {
        this.contentMessage = context.getString(resId);
    }

    public void setTextActionPositive(int resId) {
        this.textActionPositive = resId;
    }

    public void setTextActionNegative(int resId) {
        this.textActionNegative = resId;
    }

    public void setActionPositive(HandlerClickButton actionPositive) {
        this.actionPositive = actionPositive;
    }

    public void setActionNegative(HandlerClickButton actionNegative) {
        this.actionNegative = actionNegative;
    }

    /**
     * View.GONE or View.INVISIBLE leaves the positive button out.
     */
    public void setVisibilityActionPositive(int visibility) {
        this.visibilityActionPositive = visibility;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(contentMessage);
        builder.setCancelable(visibilityActionPositive != View.VISIBLE);
        if (visibilityActionPositive == View.VISIBLE) {
            builder.setPositiveButton(textActionPositive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (actionPositive != null) {
                        actionPositive.clickButton();
                    }
                }
            });
        } else if (actionPositive != null) {
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    actionPositive.clickButton();
                }
            });
        }
        if (actionNegative != null) {
            builder.setNegativeButton(textActionNegative, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    actionNegative.clickButton();
                }
            });
        }
        builder.show();
    }
}
