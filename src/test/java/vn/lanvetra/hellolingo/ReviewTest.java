/*
 * Robolectric tests of the review library's rate dialog as MainActivity shows it on Back. setUp
 * starts the servers and replaces the static Review.instance, so counts and times from earlier
 * tests do not carry over. back records one positive action, presses Back and returns the dialog
 * only if it is showing. The first test checks what survives a relaunch through the FILE_CONFIG
 * preferences; the second checks which activity owns the dialog, the store link and the time spent
 * in the store. To let time pass, the tests move stored or in-memory timestamps back.
 */
package vn.lanvetra.hellolingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import vn.lanvetra.hellolingo.activity.MainActivity;
import vn.lanvetra.reviewlibrary.Review;

@RunWith(RobolectricTestRunner.class)
public class ReviewTest {
    @Before
    public void setUp() throws Exception {
        Hosts.servers();
        Review.instance = new Review();
    }

    /** One positive action, then Back: the rate dialog shows only when the launch scores its first-open point. */
    private AlertDialog back(MainActivity activity) {
        Review.instance.doActionPositive();
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog was ever shown or the latest one is closed.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void secondLaunchKeepsTheCountAndScoresFirstOpenOnce() throws Exception {
        ActivityController<MainActivity> first = Hosts.launch();
        // On the first launch Back shows the dialog instead of leaving.
        AlertDialog dialog = back(first.get());
        assertFalse(first.get().isFinishing());
        // The negative button closes the dialog.
        dialog.findViewById(vn.lanvetra.reviewlibrary.R.id.btn_action_nagetive).performClick();
        assertFalse(dialog.isShowing());
        // The next Back shows no dialog and finishes the app.
        assertNull(back(first.get()));
        assertTrue(first.get().isFinishing());
        // Kept to compare with what the second launch reads back.
        long later = Review.instance.timeClickLater;
        first.pause().stop().destroy();
        // eleven minutes later (the library reads the real clock)
        SharedPreferences kept = first.get().getSharedPreferences("FILE_CONFIG", 0);
        // 660000 ms is eleven minutes, moved off the stored last-show time.
        kept.edit().putLong("KEY_TIME_LAST_SHOW", kept.getLong("KEY_TIME_LAST_SHOW", 0) - 660000).commit();

        ActivityController<MainActivity> second = Hosts.launch();
        // The second launch reads the same timeClickLater value.
        assertEquals(later, Review.instance.timeClickLater);
        // Even with the last-show time moved back, this launch shows no dialog on Back and
        // finishes.
        assertNull(back(second.get()));
        assertTrue(second.get().isFinishing());
        second.pause().stop().destroy();
        // KEY_OPEN_APP counts both launches.
        assertEquals(2, kept.getInt("KEY_OPEN_APP", 0));
    }

    @Test
    public void reviewOpensTheStoreAndMeasuresTheTimeThere() throws Exception {
        // the screen is made anew (a rotation): the rate dialog belongs to the new one
        MainActivity activity = Hosts.launch().recreate().get();
        AlertDialog dialog = back(activity);
        Context owner = dialog.getContext();
        while (!(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        assertSame(activity, owner);
        // no app on the device opens the store link: nothing opens and the app stays
        shadowOf(activity.getApplication()).checkActivities(true);
        dialog.findViewById(vn.lanvetra.reviewlibrary.R.id.btn_action_positive).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.isFinishing());

        shadowOf(activity.getApplication()).checkActivities(false);
        Review.instance.timeLastShowDialog -= 660000; // eleven minutes later
        // After the shifted show time the dialog appears again, and its positive button now starts
        // the store.
        back(activity).findViewById(vn.lanvetra.reviewlibrary.R.id.btn_action_positive).performClick();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        // The store link is built from the app's package name.
        assertEquals("market://details?id=vn.lanvetra.hellolingo", store.intent.getDataString());
        // twelve seconds in the store
        Review.instance.timeStartReview -= 12000;
        // Returning from the store lets the library measure the visit; the 12000 ms shift of
        // timeStartReview gives a duration of at least 12000.
        shadowOf(activity).receiveResult(store.intent, 0, new Intent());
        assertTrue(Review.instance.durationTimeLastReview >= 12000);
        assertTrue(Review.instance.userReviewed());
    }
}
