/*
 * Robolectric tests of the key limit on partner searches and of buying VIP. The first test runs
 * three real chat rounds between two SmartFox clients until the user has no keys left. It then
 * opens the chat screen and checks the zero count, the countdown dialog, the VIP dialog reached
 * from it, and that a free video gives one key both on screen and on the server. The second test
 * drives purchases through the static HUtil.mHelper, which a test may replace and the @After
 * method resets. PaidIab lets it compare a forged token, which leaves the user non-VIP, with
 * Hosts.PAID, which makes them VIP.
 */
package vn.lanvetra.hellolingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.LeaveRoomRequest;
import vn.lanvetra.hellolingo.object.UserHelloLingo;
import vn.lanvetra.hellolingo.other.HUtil;
import vn.lanvetra.hellolingo.util.IabHelper;
import vn.lanvetra.hellolingo.util.IabResult;
import vn.lanvetra.hellolingo.util.Purchase;
import vn.lanvetra.reviewlibrary.Review;

@RunWith(RobolectricTestRunner.class)
public class KeysTest {
    /** A billing helper answering paid with a purchase token of the test's choice. */
    static class PaidIab extends IabHelper {
        /**
         * Put into the Purchase handed to the listener, so the test decides which token the server
         * has to judge.
         */
        final String token;

        PaidIab(String token) {
            super(RuntimeEnvironment.getApplication());
            this.token = token;
        }

        @Override
        public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int code, OnIabPurchaseFinishedListener listener) {
            // Calls the listener at once on the calling thread with IabResult(0) and a Purchase
            // for the requested sku, so no billing service or screen is involved.
            listener.onIabPurchaseFinished(new IabResult(0), new Purchase(sku, token, activity.getPackageName()));
        }
    }

    @After
    public void unpaid() {
        // Clears the shared static helper so a PaidIab set by one test cannot answer purchases in
        // the next.
        HUtil.mHelper = null;
    }

    @Test
    public void outOfKeysCountsDownAndAVideoGivesAKey() throws Exception {
        Hosts.servers();
        UserHelloLingo user = ChatPair.login(), other = ChatPair.login();
        List<BaseEvent> a = new CopyOnWriteArrayList<>(), b = new CopyOnWriteArrayList<>();
        SmartFox ca = ChatPair.logIn(new SmartFox(), user, a), cb = ChatPair.logIn(new SmartFox(), other, b);
        // Each round both clients ask for a partner, the test waits until each has its n-th
        // ChatPartner event, then A leaves and the test waits for B's n-th exit event. After three
        // rounds the screen below shows "0" keys.
        for (int i = 1; i <= 3; i++) {
            final int n = i;
            ca.send(ChatPair.requestPartner("A", "male", 99));
            cb.send(ChatPair.requestPartner("B", "male", 99));
            Hosts.await(() -> ChatPair.count(a, "ChatPartner") == n && ChatPair.count(b, "ChatPartner") == n);
            ca.send(new LeaveRoomRequest());
            Hosts.await(() -> ChatPair.count(b, SFSEvent.USER_EXIT_ROOM) == n);
        }
        // Opens the chat screen as the same user id that just used its keys, so the screen shows
        // that user's count.
        ChatPair pair = new ChatPair().open(1, ChatPair.login(user.getUserId()));
        View filter = pair.activity.btnGenderAny.getRootView();
        assertEquals("0", ChatTest.text(filter, R.id.tv_key_remain));
        // With no key left, searching opens the video dialog rather than starting a search.
        pair.find();
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video.isShowing());
        // Running the queued main-looper work fills in the countdown text before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // 24:00:00 when the dialog opens in the same second as the keys were set
        assertTrue(ChatTest.text(video.getWindow().getDecorView(), R.id.tv_circle_request).matches("23:5[0-9]:[0-9]{2}|24:00:00"));
        video.findViewById(R.id.btn_buy_vip).performClick();
        Dialog vip = ShadowDialog.getLatestDialog();
        assertTrue(vip.isShowing());
        // The same VIP dialog shows this title when it is opened from the gender filter in the
        // other test.
        assertEquals(View.GONE, vip.findViewById(R.id.tv_title_buy_vip).getVisibility());
        vip.findViewById(R.id.iv_close).performClick();
        // Searching again after closing the VIP dialog brings the video dialog back, and its
        // free-request view is pressed.
        pair.find();
        ShadowDialog.getLatestDialog().findViewById(R.id.view_request_free).performClick();
        // The free video raises the count to 1, first on screen and then in the server's record of
        // the user.
        Hosts.await(() -> ChatTest.text(filter, R.id.tv_key_remain).equals("1"));
        Hosts.await(() -> ChatPair.serverUser(pair.me.getUserId()).getKeyRoom() == 1);
    }

    @Test
    public void buyingVipNeedsThePurchaseTheServerFindsPaid() throws Exception {
        ChatPair pair = new ChatPair().open(3);
        View filter = pair.activity.btnGenderAny.getRootView();
        // A non-VIP user choosing female keeps genderRequest at 0 and gets the VIP dialog with its
        // title visible.
        filter.findViewById(R.id.btn_gender_female).performClick();
        assertEquals(0, pair.me.getGenderRequest());
        Dialog vip = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, vip.findViewById(R.id.tv_title_buy_vip).getVisibility());
        // With a plain IabHelper, pressing weekly only closes the dialog, and the loop's first
        // check confirms the user is still not VIP.
        HUtil.mHelper = new IabHelper(pair.activity);
        vip.findViewById(R.id.btn_buy_weekly).performClick();
        assertFalse(vip.isShowing());
        // Each token gets a fresh PaidIab and a new VIP dialog from the female button.
        // Review.instance.mActionPositive growing by one is the signal the test waits for before
        // the next check.
        for (String token : new String[]{"forged", Hosts.PAID}) {
            assertFalse(pair.me.isVipUser());
            int answers = Review.instance.mActionPositive;
            HUtil.mHelper = new PaidIab(token);
            filter.findViewById(R.id.btn_gender_female).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_buy_monthly).performClick();
            Hosts.await(() -> Review.instance.mActionPositive == answers + 1);
        }
        assertTrue(pair.me.isVipUser());
        filter.findViewById(R.id.btn_gender_female).performClick();
        // Once the user is VIP, female is accepted and stored as gender request 2.
        assertEquals(2, pair.me.getGenderRequest());
    }
}
