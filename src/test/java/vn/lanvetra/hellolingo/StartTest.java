/*
 * Checks MainActivity at start-up against the servers from Hosts.servers(). A second launch keeps
 * the user the first one made and shows the rooms and the other tabs. A failing network at login
 * shows the error text in place of the tabs. The failure comes from swapping the static Retrofit
 * builder field of Services by reflection, which is put back in finally.
 */
package vn.lanvetra.hellolingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import vn.lanvetra.hellolingo.activity.MainActivity;
import vn.lanvetra.hellolingo.api.Services;
import vn.lanvetra.hellolingo.other.Singleton;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Hosts.servers();
    }

    @Test
    public void secondLaunchKeepsTheUserAndShowsTheTabs() throws Exception {
        Hosts.launch();
        // The user id after the first launch; the second launch must give the same one rather than
        // a new user.
        int id = Singleton.getInstance().getMyUser().getUserId();
        MainActivity activity = Hosts.launch().get();
        assertEquals(id, Singleton.getInstance().getMyUser().getUserId());
        // Four rooms are expected from the backend.
        assertEquals(4, ((ListView) activity.findViewById(R.id.lv_Rooms)).getAdapter().getCount());

        activity.findViewById(R.id.main_tab_profile).performClick();
        // Runs the work that the tab click posted on the main looper before the profile view is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("unknown", ChatTest.text(activity.getWindow().getDecorView(), R.id.txt_name));
        activity.findViewById(R.id.main_tab_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_not_history).getVisibility());
        activity.findViewById(R.id.main_tab_rooms).performClick();
        // Asserted without idling, so the switch back to rooms must happen within the click
        // itself.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_container_rooms).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.main_container_tab).getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the stand-in's config for version 16 asks for no update
    }

    @Test
    public void failedLoginSaysSoInWords() throws Exception {
        // Kept so it can be put back afterwards, since the static field outlives this test.
        Object builder = ReflectionHelpers.getStaticField(Services.class, "builder");
        // nothing listens on port 1: the network fails
        ReflectionHelpers.setStaticField(Services.class, "builder",
                new Retrofit.Builder().baseUrl("http://127.0.0.1:1/").addConverterFactory(GsonConverterFactory.create()));
        try {
            final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final String words = activity.getString(R.string.main_error_network);
            // Waits until the message view shows the network error string.
            Hosts.await(() -> ChatTest.text(activity.getWindow().getDecorView(), R.id.main_tv_message).equals(words));
            assertTrue(activity.findViewById(R.id.main_tv_message).isShown());
            assertEquals(View.GONE, activity.findViewById(R.id.main_tabs).getVisibility());
        } finally {
            ReflectionHelpers.setStaticField(Services.class, "builder", builder);
        }
    }
}
