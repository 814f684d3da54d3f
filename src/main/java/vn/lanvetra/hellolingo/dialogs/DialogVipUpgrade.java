/*
 * Offers weekly and monthly VIP purchases in a dialog built once in the constructor. Each
 * showDialog call sets the title's visibility and replaces the callback, so the choice goes to the
 * most recent caller. A weekly or monthly click passes the matching string resource to that
 * callback. Every click, the close icon's included, dismisses the dialog.
 */
package vn.lanvetra.hellolingo.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vn.lanvetra.hellolingo.R;

public class DialogVipUpgrade {

    Activity activity;
    private AlertDialog dialogBuyVip;
    TextView tvTitleBuyVip;
    ClickBuyVip clickBuyVip;
    public DialogVipUpgrade(Activity activity)
    {
        this.activity=activity;
        AlertDialog.Builder dialogBuilderBuyVip = new AlertDialog.Builder(activity);
        dialogBuilderBuyVip.setView(findViewDialogBuyVip());
        dialogBuyVip = dialogBuilderBuyVip.create();
    }
    public void showDialog(boolean isTitle,ClickBuyVip clickBuyVip)
    {
        if(isTitle){
            tvTitleBuyVip.setVisibility(View.VISIBLE);
        }
        else
        {
            tvTitleBuyVip.setVisibility(View.GONE);
        }
        // Set before the dialog is shown, so the click listener has a callback to call.
        this.clickBuyVip = clickBuyVip;
        if(dialogBuyVip!=null)
        {
            dialogBuyVip.show();
        }
    }
    public View findViewDialogBuyVip()
    {
        View view= LayoutInflater.from(activity).inflate(R.layout.dialog_buy_vip, null);
        Button btnBuyWeekly = (Button) view.findViewById(R.id.btn_buy_weekly);
        Button btnBuyMonthly = (Button) view.findViewById(R.id.btn_buy_monthly);
        ImageView ivClose =(ImageView)view.findViewById(R.id.iv_close);
        tvTitleBuyVip = (TextView)view.findViewById(R.id.tv_title_buy_vip);
        btnBuyWeekly.setOnClickListener(clickListener);
        btnBuyMonthly.setOnClickListener(clickListener);
        ivClose.setOnClickListener(clickListener);
        return view;
    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId())
            {
                case R.id.btn_buy_weekly:
                    // The text of the vip_weekly string resource is passed on as the package name.
                    // The monthly case reuses this local, which is in scope for the whole switch.
                    String packageUserVip = activity.getResources().getString(R.string.vip_weekly);
                    clickBuyVip.onClickBuyVip(packageUserVip);
                    break;
                case R.id.btn_buy_monthly:
                    packageUserVip = activity.getResources().getString(R.string.vip_monthly);
                    clickBuyVip.onClickBuyVip(packageUserVip);
                    break;
            }
            // Runs after the switch for every button, so the close icon only dismisses and never
            // reaches the callback.
            dialogBuyVip.dismiss();
        }
    };
    public interface ClickBuyVip{
        void onClickBuyVip(String packageName);
    }
}
