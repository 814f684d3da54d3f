/*
 * Starts the servers, logs a SmartFox client in as a partner waiting in a level 2 room, and opens
 * MainActivity through its full setup. It waits until a room row shows its count, then draws the
 * window's decor view into an ARGB_8888 bitmap the size of the screen and writes it out.
 */
package vn.lanvetra.hellolingo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import vn.lanvetra.hellolingo.activity.MainActivity;

/** The README's start command: the stand-ins, then the launcher as a user opens it; target/start.png shows the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Hosts.servers();
        // Someone already waits for a partner in a room, so its online count shows.
        ChatPair.logIn(new SmartFox(), ChatPair.login(), new ArrayList<BaseEvent>()).send(ChatPair.requestPartner("Anna", "female", 2));
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A visible count means the rooms answer has reached the list.
        Hosts.await(() -> countShown((ListView) activity.findViewById(R.id.lv_Rooms)));
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so Android ignores the quality value here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static boolean countShown(ListView rooms) {
        // Only rows laid out as children are checked; rooms is null while the view is not yet
        // found.
        for (int i = 0; rooms != null && i < rooms.getChildCount(); i++) {
            if (rooms.getChildAt(i).findViewById(R.id.view_numonline).getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }
}
