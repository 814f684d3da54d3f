/*
 * Checks that the intro GIF on MainActivity stays visible while it plays and hides once drawn past
 * its end, and that a GifMovieView with a shorter GIF also reports finishing. ShadowMovie replaces
 * the platform decoder: it reads width, height and total duration with javax.imageio and draws
 * nothing, so drawing only moves the view's timing on.
 */
package vn.lanvetra.hellolingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;

import java.io.InputStream;
import java.time.Duration;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import vn.lanvetra.hellolingo.activity.MainActivity;
import vn.lanvetra.hellolingo.gif.GifMovieView;

/** The host's GIF decoder for android.graphics.Movie is supplied by ShadowMovie (javax.imageio). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IntroTest.ShadowMovie.class)
public class IntroTest {
    @Test
    public void introPlaysOnceThenGoesAway() throws Exception {
        Hosts.servers();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View intro = activity.findViewById(R.id.main_gif_intro);
        View screen = activity.getWindow().getDecorView();
        // Sized to the decor view so the whole screen, intro included, can be drawn.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // idleFor adds up, so the draws fall at 0, 1.5 and 3.1 s; the intro is visible after each
        // idle and hides during the last draw.
        for (int ms : new int[] {0, 1500, 1600}) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
            assertEquals(View.VISIBLE, intro.getVisibility());
            screen.draw(canvas);
        }
        assertEquals(View.GONE, intro.getVisibility());
        Hosts.await(() -> activity.findViewById(R.id.main_tabs).getVisibility() == View.VISIBLE);

        // a GIF shorter than 2.5 s (the intro at twice its speed: 1.5 s) plays once and finishes too
        ShadowMovie.faster = 2;
        try {
            boolean[] finished = {false};
            GifMovieView shorter = new GifMovieView(activity);
            // setGIFResource must return true, and the callback is what sets finished.
            assertTrue(shorter.setGIFResource(R.raw.intro_placeholder, () -> finished[0] = true));
            // Draws at 0, 1 and 2 s, past the 1.5 s duration.
            for (int ms : new int[] {0, 1000, 1000}) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
                shorter.draw(canvas);
            }
            assertTrue(finished[0]);
        } finally {
            // faster is static and shared, so it is reset even when an assertion fails, keeping
            // later decodes at file timing.
            ShadowMovie.faster = 1;
        }
    }

    @Implements(Movie.class)
    public static class ShadowMovie {
        /** How many times shorter than the file says each frame is (1: as the file says). */
        static int faster = 1;

        private int width, height, duration;

        @Implementation
        protected static Movie decodeStream(InputStream is) throws Exception {
            ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
            reader.setInput(ImageIO.createImageInputStream(is));
            // A real Movie must be returned; its shadow, fetched next, holds the decoded values.
            Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
            ShadowMovie shadow = Shadow.extract(movie);
            shadow.width = reader.getWidth(0);
            shadow.height = reader.getHeight(0);
            // getNumImages(true) scans the whole stream to count every frame.
            for (int i = 0; i < reader.getNumImages(true); i++) {
                IIOMetadataNode frame = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                // GIF delays are in hundredths of a second, so a delayTime of 5 with faster 2 adds
                // 10*5/2 = 25 ms; integer division per frame drops remainders.
                shadow.duration += 10 * Integer.parseInt(((IIOMetadataNode) frame.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime")) / faster;
            }
            return movie;
        }

        @Implementation
        protected int width() {
            return width;
        }

        @Implementation
        protected int height() {
            return height;
        }

        @Implementation
        protected int duration() {
            return duration;
        }

        @Implementation
        protected boolean setTime(int time) {
            // Always reports success without keeping the time.
            return true;
        }

        @Implementation
        protected void draw(Canvas canvas, float x, float y, Paint paint) {
        }

        @Implementation
        protected void draw(Canvas canvas, float x, float y) {
        }
    }
}
