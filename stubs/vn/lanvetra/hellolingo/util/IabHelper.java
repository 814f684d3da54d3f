// Stand-in for the Google Play in-app billing helper: no billing service here, so every purchase flow ends unpaid.
package vn.lanvetra.hellolingo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context) {
    }

    /**
     * Ends at once with a failed result and no purchase. Only a test subclass answers paid.
     */
    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(3), null);
    }

    /**
     * No flow is ever left pending, so there is nothing to handle.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
