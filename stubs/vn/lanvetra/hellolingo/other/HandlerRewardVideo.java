// Stand-in for the rewarded-video ad service: a video is always available and completes as soon as it is shown.
package vn.lanvetra.hellolingo.other;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class HandlerRewardVideo {
    private static HandlerRewardVideo instance;

    public static HandlerRewardVideo getInstance(Activity activity) {
        if (instance == null) {
            instance = new HandlerRewardVideo();
        }
        return instance;
    }

    public boolean isAvailableVideoReward() {
        return true;
    }

    public void onRewardedViewDisplay(final CompleteVideo completeVideo) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                completeVideo.onCompleteVideo();
            }
        });
    }

    public interface CompleteVideo {
        void onCompleteVideo();
    }
}
