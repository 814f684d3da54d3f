package vn.lanvetra.hellolingo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import vn.lanvetra.hellolingo.activity.MainActivity;

/** The README's start command: the stand-ins, then the launcher as a user opens it; target/start.png shows the screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Hosts.servers();
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Hosts.await(() -> activity.findViewById(R.id.lv_Rooms) != null
                && ((ListView) activity.findViewById(R.id.lv_Rooms)).getChildCount() == 4);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
