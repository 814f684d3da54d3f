/*
 * Shows a non-cancelable prompt offering a free rewarded video or a VIP purchase while a countdown
 * runs until the user's round resets. The countdown starts when the object is constructed, not
 * when the dialog is shown. It reposts itself on a Handler each second until time is up, then
 * notifies the host through onFinishCircle and closes. Any click closes the dialog and stops the
 * countdown before the choice is forwarded to the host's HandlerOnClick.
 */
package vn.lanvetra.hellolingo.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.other.Constant;
import vn.lanvetra.hellolingo.other.HUtil;
import vn.lanvetra.hellolingo.other.HandlerRewardVideo;
import vn.lanvetra.hellolingo.other.Singleton;

public class DialogRequestVideo {
    HandlerOnClick handlerOnClick;
    AlertDialog dialogRequestVideo;
    TextView tvCircleRequest;
    public DialogRequestVideo(Activity activity, HandlerOnClick handlerOnClick)
    {
        this.handlerOnClick=handlerOnClick;
        AlertDialog.Builder dialogBuilderRequestVideo = new AlertDialog.Builder(activity);
        dialogBuilderRequestVideo.setView(findViewDialogRequestVideo(activity));
        dialogRequestVideo = dialogBuilderRequestVideo.create();
        // Back presses and outside taps cannot close it; only the close icon, a choice or the end
        // of the countdown do.
        dialogRequestVideo.setCancelable(false);
    }
    public void showDialog()
    {
        if(dialogRequestVideo!=null)
        {
            dialogRequestVideo.show();
        }
    }
    public void closeDialog()
    {
        if(dialogRequestVideo!=null)
        {
            dialogRequestVideo.dismiss();
        }
    }

    public View findViewDialogRequestVideo (Activity activity)
    {
        View view= LayoutInflater.from(activity).inflate(R.layout.dialog_request_video, null);
        tvCircleRequest = (TextView)view.findViewById(R.id.tv_circle_request);
        View viewRequestFree = view.findViewById(R.id.view_request_free);
        Button btnBuyVip = (Button) view.findViewById(R.id.btn_buy_vip);
        ImageView ivClose = (ImageView)view.findViewById(R.id.iv_close);

        viewRequestFree.setOnClickListener(onclickView);
        btnBuyVip.setOnClickListener(onclickView);
        ivClose.setOnClickListener(onclickView);
        // handler and runnable are field initialisers, already run before the constructor body
        // calls this, so posting here works; the first tick follows shortly after construction.
        handler.post(runnable);
        // The free-video option is shown only if a rewarded video is available when the view is
        // built; this is not rechecked on later shows.
        if(!HandlerRewardVideo.getInstance(activity).isAvailableVideoReward()) {
            viewRequestFree.setVisibility(View.GONE);
        }else
        {
            viewRequestFree.setVisibility(View.VISIBLE);
        }
        return view;
    }
    public interface HandlerOnClick{
        void onFinishCircle();
        void onPlayVideo();
        void onBuyVip();
    }
    View.OnClickListener onclickView = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Every click, the close icon's too, closes the dialog and stops the countdown.
            closeDialog();
            handler.removeCallbacks(runnable);
            // The close icon has no case here, so clicking it only closes.
            switch (v.getId()){
                case R.id.view_request_free:
                    handlerOnClick.onPlayVideo();
                    break;
                case R.id.btn_buy_vip:
                    handlerOnClick.onBuyVip();
                    break;
            }
        }
    };
    // Countdown until the round resets, refreshed every second
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(tvCircleRequest!=null)
            {
                int currentTimeStamp = (int) (System.currentTimeMillis() / 1000);
                // Remaining seconds are the last key update plus the reset period minus now. For
                // example, an update 100 s ago with a 3600 s period leaves 3500, formatted as 0
                // hours, 58 minutes and 20 seconds.
                int secondCircle = Singleton.getInstance().getMyUser().getTimeUpdateKey()+Constant.TIME_RESET_ROUND - currentTimeStamp;
                if(secondCircle>0) {
                    String textTime = formatTime(secondCircle);
                    tvCircleRequest.setText(textTime);
                    handler.postDelayed(this, 1000);
                }
                else
                {
                    // The runnable is not reposted here, so the loop ends; the host is notified
                    // before the dialog closes.
                    tvCircleRequest.setVisibility(View.GONE);
                    handlerOnClick.onFinishCircle();
                    closeDialog();
                }
            }
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread creating this object, so the
     * countdown runs on that thread.
     */
    Handler handler = new Handler();
    private String formatTime(int second)
    {
        // Hours are not wrapped at 24, so 90061 seconds gives 25 hours, 1 minute and 1 second.
        int iSecond = second % 60;
        int iMinute = (second / 60) % 60;
        int iHour = second/3600;
        return String.format("%s:%s:%s",HUtil.formatDigits(iHour), HUtil.formatDigits(iMinute),HUtil.formatDigits(iSecond));
    }
}
