/*
 * Checks the rooms list of MainActivity against the servers that setUp starts through
 * Hosts.servers(). launch() attaches a data-set observer to the rooms adapter as soon as the rooms
 * fragment's view exists, so polls counts every refresh of the list, including the first answer.
 * The tests then step Robolectric's main-looper clock and compare polls to tell when the next poll
 * ran. tap, dialog and online read rows and dialogs as a user sees them, and one test logs a
 * second SmartFox client in to act as a waiting partner.
 */
package vn.lanvetra.hellolingo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import standin.StandIns;
import vn.lanvetra.hellolingo.activity.ChatActivity;
import vn.lanvetra.hellolingo.activity.MainActivity;
import vn.lanvetra.hellolingo.object.UserHelloLingo;
import vn.lanvetra.hellolingo.other.Singleton;

@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    private StandIns servers;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ListView rooms;
    /**
     * JUnit makes a new instance for each test, so the count starts at 0 in every test.
     */
    private int polls;

    @Before
    public void setUp() throws Exception {
        servers = Hosts.servers();
    }

    /** Counts the polls' answers from the first one on. */
    private void launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class);
        // Registered before Hosts.launch starts the activity, or the observer would miss the first
        // refresh; false limits it to fragments of the activity's own manager, not nested ones.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                ((ListView) v.findViewById(R.id.lv_Rooms)).getAdapter().registerDataSetObserver(new DataSetObserver() {
                    @Override
                    public void onChanged() {
                        polls++;
                    }
                });
            }
        }, false);
        activity = Hosts.launch(controller).get();
        rooms = activity.findViewById(R.id.lv_Rooms);
    }

    private void tap(int position) {
        // Builds a fresh row view for the click and passes the position as the id too, which is
        // what the list's item-click listener receives.
        rooms.performItemClick(rooms.getAdapter().getView(position, null, rooms), position, position);
    }

    private static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // ShadowAlertDialog keeps the last dialog even after it is dismissed, so only a showing
        // one counts; null means no dialog is open.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private int online(int position) {
        View row = rooms.getAdapter().getView(position, null, rooms);
        String text = ChatTest.text(row, R.id.tv_number_online);
        // A hidden count area means nobody is online, so 0; otherwise the number before the first
        // space of the text, e.g. "3 …" gives 3.
        return row.findViewById(R.id.view_numonline).getVisibility() == View.GONE ? 0 : Integer.parseInt(text.split(" ")[0]);
    }

    @Test
    public void aWaitingPartnerShowsInItsRoomAtTheNextMinutePoll() throws Exception {
        launch();
        // Reading the baseline only after the first refresh makes sure the row holds the server's
        // count.
        Hosts.await(() -> polls == 1);
        int before = online(2); // room ID 2, LEVEL 2

        List<BaseEvent> events = new CopyOnWriteArrayList<>();
        SmartFox client = ChatPair.logIn(new SmartFox(), ChatPair.login(), events);
        try {
            client.send(ChatPair.requestPartner("Partner", "female", 2));
            // Waits for the server's CircleStatus answer so the partner is already waiting before
            // the clock moves.
            Hosts.await(() -> ChatPair.count(events, "CircleStatus") > 0);

            // 59 s of main-looper time leaves polls at 1; the 60th second reaches the next minute
            // poll, whose answer shows one more person in room 2.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
            assertEquals(1, polls);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Hosts.await(() -> polls == 2);
            assertEquals(before + 1, online(2));

            // the rooms screen is gone: it polls no more
            controller.pause().stop().destroy();
            // A further minute, then a real second for any network answer, then idle() to run what
            // that answer posted: polls must stay 2 after destroy.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, polls);
        } finally {
            client.disconnect();
        }
    }

    @Test
    public void closedRoomsAndNoNetworkAreNoticed() throws Exception {
        servers.backend.setRoomsOpen(false, "The rooms open again at 8 pm.");
        try {
            launch();
            Hosts.await(() -> dialog() != null);
            assertEquals("The rooms open again at 8 pm.", shadowOf(dialog()).getMessage().toString());
            dialog().dismiss();
        } finally {
            // Reopened in finally so a failed assertion does not leave the backend closed.
            servers.backend.setRoomsOpen(true, "");
        }
        // With no active network, tapping a room must show the not-connected message instead of
        // entering it.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(0);
        assertEquals(activity.getString(R.string.text_dialog_conect_network), shadowOf(dialog()).getMessage().toString());
    }

    @Test
    public void anUnknownUserFillsTheProfileBeforeEnteringARoom() throws Exception {
        launch();
        // A new user who taps a room gets the profile dialog first.
        tap(1);
        AlertDialog info = dialog();
        ((EditText) info.findViewById(R.id.ed_enter_name)).setText("Lan");
        info.findViewById(R.id.btn_gender_female).performClick();
        info.findViewById(R.id.btn_birthday).performClick();
        // The birthday button opens a list dialog; item 20 is expected to give a birth year 20
        // years back.
        shadowOf(dialog()).clickOnItem(20);
        info.findViewById(R.id.btn_submit_info).performClick();

        // A one-element array, so the lambda can hand the started intent out.
        final Intent[] started = new Intent[1];
        Hosts.await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(ChatActivity.class.getName(), started[0].getComponent().getClassName());
        UserHelloLingo me = Singleton.getInstance().getMyUser();
        assertEquals("Lan", me.getUserName());
        assertEquals("Female", me.getGender());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 20, me.getYearBirthday());
        // The test expects the row at position 1 to give chat level 3.
        assertEquals(3, me.getLevelChat());
    }
}
