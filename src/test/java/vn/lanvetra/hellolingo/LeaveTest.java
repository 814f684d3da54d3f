/*
 * Robolectric tests of leaving the chat screen. They cover the Back confirmation and its warning
 * for a short chat, the rating dialog after the partner leaves together with the review the
 * backend stores, the notice when the chat server cannot be reached, and the permission request
 * that falls back to the app's settings page. The helpers back, field and string are shared by the
 * tests. field opens private ChatActivity fields by reflection, so a test can shift the chat start
 * time or inspect the search countdown. Tests change global state (the chat-port system property
 * and Singleton's user), and the port test restores the property in a finally block.
 */
package vn.lanvetra.hellolingo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.RatingBar;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.LeaveRoomRequest;
import vn.lanvetra.hellolingo.activity.ChatActivity;
import vn.lanvetra.hellolingo.object.UserHelloLingo;
import vn.lanvetra.hellolingo.other.Singleton;

@RunWith(RobolectricTestRunner.class)
public class LeaveTest {
    /** Presses Back and answers the dialog it opens (Cancel is its positive button), returning the question. */
    static String back(ChatActivity activity, int button) {
        // Back opens the confirmation AlertDialog. Its message is read before the button is
        // pressed.
        activity.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(ask).getMessage().toString();
        ask.getButton(button).performClick();
        // Runs what the button click posted to the main looper, such as finishing the screen or
        // opening the rating dialog, before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    static Field field(String name) throws Exception {
        // getDeclaredField sees only fields declared on ChatActivity itself, and setAccessible
        // lets the test read and write private ones.
        Field field = ChatActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void backAsksAndWarnsAfterAShortChat() throws Exception {
        ChatPair first = new ChatPair().open(3).match("Cleo", "female");
        // Cancel is the positive button, so pressing it keeps the chat open.
        assertEquals(string(R.string.text_confirm_exit_room), back(first.activity, DialogInterface.BUTTON_POSITIVE));
        assertFalse(first.activity.isFinishing());
        // The negative button confirms leaving; the screen finishes and the partner's client
        // receives the room exit.
        back(first.activity, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(first.activity.isFinishing());
        Hosts.await(() -> first.has(SFSEvent.USER_EXIT_ROOM));
        ChatPair next = new ChatPair().open(3).match("Dan", "male");
        // The second match gets the warning text, unlike the plain confirmation the first one
        // showed.
        assertEquals(string(R.string.text_warning_exit_room), back(next.activity, DialogInterface.BUTTON_POSITIVE));
        // The start time is an int of seconds, so subtracting 360 makes the chat six minutes
        // older.
        Field start = field("timeStartChatWithPartner");
        start.setInt(next.activity, start.getInt(next.activity) - 360); // six minutes pass (the app reads the wall clock)
        // Once the chat is old enough the plain confirmation returns, and confirming opens a
        // rating dialog that shows the partner's review message.
        assertEquals(string(R.string.text_confirm_exit_room), back(next.activity, DialogInterface.BUTTON_NEGATIVE));
        assertEquals(next.activity.partnerUser.getMessageReviewPartner(),
                ChatTest.text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), R.id.txt_messagerate));
    }

    @Test
    public void partnerLeavingAsksForARatingTheBackendKeeps() throws Exception {
        ChatPair pair = new ChatPair().open(3).match("Eve", "female");
        // The partner leaves the room through its own SmartFox client, not through this screen.
        pair.partnerClient.send(new LeaveRoomRequest());
        Hosts.await(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ratingBar) != null);
        AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
        // Submitting stays disabled until a rating is given.
        assertFalse(rate.findViewById(R.id.tv_positive_action).isEnabled());
        ((RatingBar) rate.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) rate.findViewById(R.id.ed_enter_review)).setText("Patient and kind");
        rate.findViewById(R.id.tv_positive_action).performClick();
        assertTrue(pair.activity.isFinishing());
        Hosts.await(() -> string(R.string.message_review_success).equals(ShadowToast.getTextOfLatestToast()));
        // Reads the partner's record back from the server: one rating, an average of 4, and the
        // typed comment as its first review.
        UserHelloLingo rated = ChatPair.serverUser(pair.partner.getUserId());
        assertEquals("1", rated.getCountRate());
        assertEquals(4f, rated.getAvgRate(), 0f);
        assertEquals("Patient and kind", rated.getUserReview().get(0).getComment());
    }

    @Test
    public void lostChatServerShowsTheExitNotice() throws Exception {
        String port = System.getProperty("hellolingo.chat.port");
        // Port 0 makes the system pick a free loopback port. Closing the socket when the try block
        // ends leaves that port with nothing listening, so the chat connection fails.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("hellolingo.chat.port", String.valueOf(closed.getLocalPort()));
        }
        try {
            Singleton.getInstance().setMyUser(new UserHelloLingo("Me", "male"));
            // Audio and storage are granted first so the screen goes on to connect; the last test
            // shows that it only asks for them otherwise.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
            Hosts.await(() -> string(R.string.text_exit_room).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            // Cancelling the notice finishes the screen.
            ShadowAlertDialog.getLatestAlertDialog().cancel();
            Hosts.await(activity::isFinishing);
            // the countdown of the search stops with the screen
            Handler countdown = (Handler) field("circleTimeSynchandler").get(activity);
            assertFalse(countdown.hasCallbacks((Runnable) field("circleTimeRunner").get(activity)));
        } finally {
            // Puts back the port read before the test, so later tests reach the chat server again.
            System.setProperty("hellolingo.chat.port", port);
        }
    }

    @Test
    public void asksPermissionsAndPointsARefusalToSettings() {
        Singleton.getInstance().setMyUser(new UserHelloLingo("Me", "male"));
        ChatActivity activity = Robolectric.buildActivity(ChatActivity.class).setup().get();
        // Without granted permissions the screen asks for storage and then audio, and it has not
        // yet made its SmartFox client.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                asked.requestedPermissions);
        assertNull(activity.sfsClient);
        // -1 is PackageManager.PERMISSION_DENIED, given here for both permissions.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1});
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have to enable permission for using this feature.", shadowOf(notice).getMessage().toString());
        // The positive button opens this app's details page in system settings and finishes the
        // screen.
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertTrue(activity.isFinishing());
    }
}
