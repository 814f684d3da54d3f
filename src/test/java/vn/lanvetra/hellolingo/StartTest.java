package vn.lanvetra.hellolingo;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.lanvetra.hellolingo.activity.MainActivity;
import vn.lanvetra.hellolingo.other.Singleton;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startLogsInAndShowsTheRooms() throws Exception {
        Hosts.servers();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Hosts.await(() -> activity.findViewById(R.id.lv_Rooms) != null);
        ListView rooms = activity.findViewById(R.id.lv_Rooms);
        assertEquals(4, rooms.getAdapter().getCount());
        assertEquals("unknown", Singleton.getInstance().getMyUser().getUserName());
    }
}
