/*
 * Robolectric tests of MainActivity's profile tab. They cover showing the user's data, chart,
 * medal, progress and reviews; editing the profile, including a refused update; linking a Google
 * account, also from a new install; and the full review list. Each test begins in start, which
 * brings up the servers and calls launch. launch builds a new MainActivity, keeps its decor view
 * in screen and opens the profile tab, and tests call it again to launch the app anew. day, list
 * and reviewedBy are helpers: day gives a date relative to today, list finds the first ListView in
 * a view tree, and reviewedBy has a second backend user rate this one.
 */
package vn.lanvetra.hellolingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;
import static vn.lanvetra.hellolingo.ChatTest.text;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import vn.lanvetra.hellolingo.activity.MainActivity;
import vn.lanvetra.hellolingo.activity.ShowReviewActivity;
import vn.lanvetra.hellolingo.activity.UpdateProfileActivity;
import vn.lanvetra.hellolingo.api.API;
import vn.lanvetra.hellolingo.api.Services;
import vn.lanvetra.hellolingo.database.HandleDataProfileLocal;
import vn.lanvetra.hellolingo.object.UserHelloLingo;
import vn.lanvetra.hellolingo.other.ListCountry;
import vn.lanvetra.hellolingo.other.Singleton;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private MainActivity main;
    private View screen;

    @Before
    public void start() throws Exception {
        Hosts.servers();
        launch();
    }

    private void launch() throws Exception {
        main = Hosts.launch().get();
        screen = main.getWindow().getDecorView();
        main.findViewById(R.id.main_tab_profile).performClick();
        // Runs the work the tab click posted, so the profile views are filled before tests read
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String day(int offset) {
        // Local today moved by offset days and formatted yyyy-MM-dd like date_start; day(-3) is
        // three days ago.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    @Test
    public void myProfileShowsChartMedalProgressAndReviews() throws Exception {
        // set as the server sends it: the chat stand-in records only today's chats
        Singleton.getInstance().getMyUser().updateUserInfo(new Gson().fromJson("{user_name:'Mai',gender:'female',"
                + "country:'VN',count_rate:'2',avg_rate:3.5,duration_chat:18000,conversations:[{date_start:'" + day(-3)
                + "',duration:1200},{date_start:'" + day(0) + "',duration:600}],reviews:[{user_name:'Anna',comment:'Nice',"
                + "rate:'4'},{user_name:'Ben',rate:'3'}]}", UserHelloLingo.class));
        // shown a second time in the same activity
        main.findViewById(R.id.main_tab_profile).performClick();
        // Runs the redisplay posted by the second tab click.
        shadowOf(Looper.getMainLooper()).idle();

        // Country code VN is shown as Vietnam, gender female as Female, and count_rate as given.
        assertEquals("Mai Female Vietnam 2", text(screen, R.id.txt_name) + " " + text(screen, R.id.txt_gender) + " "
                + text(screen, R.id.txt_country) + " " + text(screen, R.id.txt_totalrate));
        assertEquals(3.5f, ((RatingBar) main.findViewById(R.id.customRatingBar)).getRating(), 0);
        List<Float> minutes = new ArrayList<>();
        for (PointValue point : ((LineChartView) main.findViewById(R.id.chart_last_using)).getLineChartData().getLines().get(0).getValues()) {
            minutes.add(point.getY());
        }
        // Seven points, today last, hold minutes per day: 1200 seconds three days ago gives 20.0
        // at index 3, and 600 seconds today gives 10.0 at index 6.
        assertEquals("[0.0, 0.0, 0.0, 20.0, 0.0, 0.0, 10.0]", minutes.toString());
        // duration_chat 18000 seconds is five hours; with that total the medal is brass.
        assertEquals(R.drawable.brass, shadowOf(((ImageView) main.findViewById(R.id.img_medal)).getDrawable()).getCreatedFromResId());
        // The ring's progress is read from its field by reflection. Together with the message, 50
        // matches five of the ten hours shown.
        assertEquals(50, (int) ReflectionHelpers.getField(main.findViewById(R.id.circularProgress), "progress"));
        assertEquals("10 hours", text(screen, R.id.tv_message_progress));
        // Two reviews were sent, so the list has two rows.
        assertEquals(2, ((ListView) main.findViewById(R.id.lv_showreview)).getChildCount());
    }

    @Test
    public void editProfileIsSavedAndShownOnReturn() throws Exception {
        main.findViewById(R.id.iv_edit_info).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        UpdateProfileActivity update = Robolectric.buildActivity(UpdateProfileActivity.class, edit).setup().get();
        // the gender is chosen first: picking a birthday and a country must not reset it
        ((Spinner) update.findViewById(R.id.btn_gender)).setSelection(1);
        update.findViewById(R.id.btn_birthday).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so 6 is July and the saved birthday reads 1995-07-15.
        picker.updateDate(1995, 6, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        update.findViewById(R.id.btn_country).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The country dialog's ListView is found by walking its view tree.
        ListView countries = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Clicks the row the adapter builds at the index Vietnam has in
        // ListCountry.getAllCountries().
        countries.getAdapter().getView(Arrays.asList(ListCountry.getAllCountries()).indexOf("Vietnam"), null, countries).performClick();
        ((EditText) update.findViewById(R.id.ed_enter_name)).setText("Mai");
        update.findViewById(R.id.view_update_info).performClick();
        // The first save goes through with the valid token and shows the success toast.
        Hosts.await(() -> update.getString(R.string.update_profile_success).equals(ShadowToast.getTextOfLatestToast()));
        // the backend refuses an update sent with a stale token, and the user is told
        String token = Singleton.getInstance().getMyUser().getAccessToken();
        Singleton.getInstance().getMyUser().setAccessToken("stale");
        update.findViewById(R.id.view_update_info).performClick();
        Hosts.await(() -> update.getString(R.string.error_update_profile).equals(ShadowToast.getTextOfLatestToast()));
        // Restores the real token so later calls are accepted.
        Singleton.getInstance().getMyUser().setAccessToken(token);
        // Returning from the edit screen, even cancelled, shows the saved values on the profile
        // tab.
        shadowOf(main).receiveResult(edit, Activity.RESULT_CANCELED, null);
        assertEquals("Mai Female 1995-07-15 Vietnam", text(screen, R.id.txt_name) + " " + text(screen, R.id.txt_gender) + " "
                + text(screen, R.id.txt_birthday) + " " + text(screen, R.id.txt_country));
    }

    @Test
    public void linkGoogleAccountOrShowTheError() throws Exception {
        View link = main.findViewById(R.id.login_google);
        link.performClick();
        // A cancelled sign-in shows the Google error toast.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.error_login_with_google), ShadowToast.getTextOfLatestToast());
        int first = Singleton.getInstance().getMyUser().getUserId();
        // Tab 0 keeps the profile tab in view while the backend answers.
        linkGoogle("g" + first, 0);
        assertEquals("g" + first, new HandleDataProfileLocal(main).getGoogleID());
        // The birthday and gender come from the sign-in extras: "1993-03-03" and gender 1, shown
        // as Female.
        assertEquals("1993-03-03 Female", text(screen, R.id.txt_birthday) + " " + text(screen, R.id.txt_gender));
        launch();
        // After a relaunch the link button stays hidden, because the account is stored.
        assertEquals(View.GONE, main.findViewById(R.id.login_google).getVisibility());

        // a new install: its new anonymous user links the same account and is the first user, after a relaunch too
        main.getSharedPreferences("hellolingosaveprofile", 0).edit().clear().commit();
        launch();
        // With the saved profile cleared, the launch logs in a different, new user.
        assertNotEquals(first, Singleton.getInstance().getMyUser().getUserId());
        // the user goes to the history tab before the backend answers
        linkGoogle("g" + first, R.id.main_tab_history);
        assertEquals("g" + first, new HandleDataProfileLocal(main).getGoogleID());
        // Linking an account already tied to the first user switches this install back to that
        // user id.
        assertEquals(first, Singleton.getInstance().getMyUser().getUserId());
        launch();
        assertEquals(first, Singleton.getInstance().getMyUser().getUserId());
        assertEquals(View.GONE, main.findViewById(R.id.login_google).getVisibility());
    }

    /** Links the account; a tab other than 0 is opened before the backend's answer comes. */
    private void linkGoogle(String account, int tab) throws Exception {
        View link = main.findViewById(R.id.login_google);
        link.performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInApi.EXTRA_ACCOUNT_ID, account)
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "token").putExtra(GoogleSignInApi.EXTRA_BIRTHDAY, "1993-03-03")
                .putExtra(GoogleSignInApi.EXTRA_GENDER, 1));
        // Opens another tab and runs its fragment transactions at once, so the backend's answer
        // arrives after the profile tab has been left.
        if (tab != 0) {
            main.findViewById(tab).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // link is the view taken before any tab change; its hiding marks that the link has
        // finished.
        Hosts.await(() -> link.getVisibility() == View.GONE);
    }

    @Test
    public void allReviewsOfAUser() throws Exception {
        int me = Singleton.getInstance().getMyUser().getUserId();
        // Two other users rate this one, Ben with an empty comment.
        reviewedBy("Anna", me, 4, "Nice");
        reviewedBy("Ben", me, 2, "");
        // Relaunching loads the new reviews into the profile tab.
        launch();
        assertEquals(2, ((ListView) main.findViewById(R.id.lv_showreview)).getChildCount());
        main.findViewById(R.id.txt_show_review).performClick();
        ShowReviewActivity all = Robolectric.buildActivity(ShowReviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = all.findViewById(R.id.lv_reviews);
        // The adapter is set only after the reviews are loaded, so the test waits for it.
        Hosts.await(() -> list.getAdapter() != null);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(text(row, R.id.txt_name)).append(": ").append(text(row, R.id.txt_comment)).append(" ")
                    .append(((RatingBar) row.findViewById(R.id.rate)).getRating()).append(";");
        }
        // Ben, who rated last, comes first. An empty comment shows as "Nothing", and every comment
        // is prefixed with "Comment: ".
        assertEquals("Ben: Comment: Nothing 2.0;Anna: Comment: Nice 4.0;", rows.toString());
    }

    // another user of the backend names itself and rates the user friendId
    private static void reviewedBy(String name, int friendId, int rate, String comment) throws Exception {
        UserHelloLingo other = ChatPair.login();
        API api = Services.createService(API.class, String.valueOf(other.getUserId()), other.getAccessToken());
        // Both calls run on this thread. The name set first is the one shown in the review row.
        api.updateProfile(name, "female", "2000-01-01", "FR").execute();
        api.rateConversition(String.valueOf(friendId), rate, comment).execute();
    }

    private static ListView list(View view) {
        // Depth-first search that returns the first ListView found, or null when there is none.
        if (view instanceof ListView) return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = list(((ViewGroup) view).getChildAt(i));
            if (list != null) return list;
        }
        return null;
    }
}
