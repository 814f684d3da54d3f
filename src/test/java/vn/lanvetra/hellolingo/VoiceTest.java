/*
 * Checks voice messages in ChatFragment for a chat pair that setUp matches with a partner. The
 * Microphone shadow takes Robolectric's place for MediaRecorder, so start and stop fail as they do
 * on a device. recorded() writes a file of the given size at the recorder's output path.
 * partnerSendsVoice registers a playing time with ShadowMediaPlayer and sends a type 2 message
 * through the pair. The tests press the mic button with touch events, step the main-looper clock
 * with idleFor and read HandlerMedia's static state, where messagePlaying holds the index of the
 * message playing, or -1 when none is.
 */
package vn.lanvetra.hellolingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import sfs2x.client.core.SFSEvent;
import vn.lanvetra.hellolingo.fragment.ChatFragment;
import vn.lanvetra.hellolingo.other.HandlerMedia;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceTest.Microphone.class)
public class VoiceTest {
    /** The host's microphone as a device has it: start() fails while it is busy, and stop() before a start fails. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Static, so it outlives a test; setUp resets it.
         */
        static boolean busy;
        private boolean started;

        @Implementation
        protected void start() {
            // Throws before super.start(), so a failed start leaves started false and a later
            // stop() throws too.
            if (busy) throw new IllegalStateException("the microphone is busy");
            started = true;
            super.start();
        }

        @Implementation
        protected void stop() {
            // E.g. start() fails while busy, then stop() gives "not started".
            if (!started) throw new IllegalStateException("not started");
            started = false;
            super.stop();
        }
    }

    ChatPair pair;
    ChatFragment chat;
    View mic;

    @Before
    public void setUp() throws Exception {
        Microphone.busy = false;
        // HandlerMedia is a singleton, so a player left over from an earlier test is stopped
        // first.
        HandlerMedia.getInstance().stopMediaPlayer();
        pair = new ChatPair().open(2).match("Bob", "male");
        chat = pair.chat();
        mic = pair.activity.findViewById(R.id.audio_message_image);
    }

    void touch(int action, float x, float y) {
        // Down and event times are 0 and the meta state is 0; x and y are handed to the view as
        // they are.
        mic.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Robolectric's recorder writes nothing: the host's part, a recording of the given size at its output path. */
    void recorded(int size) throws Exception {
        // The private field "recorder" is read by reflection, so renaming it breaks this helper;
        // the recorder must already exist, which means after ACTION_DOWN.
        Field recorder = ChatFragment.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        ShadowMediaRecorder shadow = Shadow.extract((MediaRecorder) recorder.get(chat));
        try (FileOutputStream out = new FileOutputStream(shadow.getOutputPath())) {
            out.write(new byte[size]);
        }
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The partner sends a voice message of the given length; returns where it is stored. */
    String partnerSendsVoice(String name, int ms) {
        // The name is joined below HelloLingo unchecked, so "../outside.amr" points outside that
        // folder.
        String path = new File(Environment.getExternalStorageDirectory(), "HelloLingo/" + name).getAbsolutePath();
        // Without media info ShadowMediaPlayer cannot prepare the file; the second argument is a
        // preparation delay of 0 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
        SFSObject data = new SFSObject();
        data.putUtfString("CONTENT_MESSAGE", name);
        data.putInt("TYPE_MESSAGE", 2);
        // 700 bytes, later checked as the stored file's length.
        data.putByteArray("FILE_AUDIO", new byte[700]);
        pair.partnerSends(data);
        return path;
    }

    @Test
    public void voiceIsRecordedSentReceivedAndAutoPlayed() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(View.VISIBLE, chat.layoutRecording.getVisibility());
        recorded(600);
        touch(MotionEvent.ACTION_UP, 0, 0);
        idleFor(600);
        Hosts.await(() -> pair.has(SFSEvent.PRIVATE_MESSAGE));
        SFSObject sent = (SFSObject) pair.last(SFSEvent.PRIVATE_MESSAGE).getArguments().get("data");
        assertEquals(2, (int) sent.getInt("TYPE_MESSAGE"));
        // The 600 bytes that recorded() wrote are sent unchanged.
        assertEquals(600, sent.getByteArray("FILE_AUDIO").length);
        assertEquals(View.GONE, chat.layoutRecording.getVisibility());

        String path = partnerSendsVoice("in.amr", 3400);
        // The own message sent above plus the partner's.
        Hosts.await(() -> chat.messages.size() == 2);
        assertEquals(700, new File(path).length());
        // 250 ms later the received message, index 1, plays by itself.
        idleFor(250);
        assertEquals(1, HandlerMedia.messagePlaying);
        assertTrue(HandlerMedia.getInstance().isPlayMedia());
        ListView list = pair.activity.findViewById(R.id.list_message);
        View row = list.getAdapter().getView(1, null, list);
        // 3400 ms shows as "00:04", so the length is rounded up, not cut to 00:03.
        assertEquals("00:04", ChatTest.text(row, R.id.tv_content));
    }

    @Test
    public void tapStopsAndPlaysAVoiceMessage() throws Exception {
        partnerSendsVoice("tap.amr", 3000);
        Hosts.await(() -> chat.messages.size() == 1);
        idleFor(250);
        ListView list = pair.activity.findViewById(R.id.list_message);
        // The first tap on the auto-playing row stops it; the second plays it again, and after its
        // 3000 ms messagePlaying is back to -1.
        list.performItemClick(null, 0, 0);
        assertEquals(-1, HandlerMedia.messagePlaying);
        assertFalse(HandlerMedia.getInstance().isPlayMedia());
        list.performItemClick(null, 0, 0);
        idleFor(250);
        assertTrue(HandlerMedia.getInstance().isPlayMedia());
        idleFor(3000);
        assertEquals(-1, HandlerMedia.messagePlaying);
    }

    @Test
    public void noVoiceWhenDraggedOntoTheBarTooShortOrNamedOutsideTheFolder() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        recorded(600);
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        chat.layoutRecording.getLocationOnScreen(at);
        // Moving onto the middle of the recording bar and releasing there must send nothing.
        touch(MotionEvent.ACTION_MOVE, at[0] + chat.layoutRecording.getWidth() / 2, at[1] + chat.layoutRecording.getHeight() / 2);
        touch(MotionEvent.ACTION_UP, 0, 0);
        idleFor(600);
        assertEquals(View.GONE, chat.layoutRecording.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        // 500 bytes is refused as too short, whereas 600 bytes were sent in the first test.
        recorded(500);
        touch(MotionEvent.ACTION_UP, 0, 0);
        idleFor(600);
        assertEquals("The recording is too short.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, chat.messages.size());
        // the microphone is busy: nothing is recorded, and voice messages still play afterwards
        Microphone.busy = true;
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_UP, 0, 0);
        idleFor(600);
        assertEquals("Can't not recording, please try again!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, chat.layoutRecording.getVisibility());
        // The "../" name must neither be stored outside HelloLingo nor added to the list, so only
        // "inside.amr" arrives.
        partnerSendsVoice("../outside.amr", 1000);
        partnerSendsVoice("inside.amr", 1000);
        Hosts.await(() -> chat.messages.size() == 1);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "outside.amr").exists());
        idleFor(250);
        assertTrue(HandlerMedia.getInstance().isPlayMedia());
    }

    @Test
    public void recordingStopsItselfAt20sAndThenPlaysAVoiceThatCameMeanwhile() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        recorded(600);
        partnerSendsVoice("meanwhile.amr", 3000);
        Hosts.await(() -> chat.messages.size() == 1);
        idleFor(250);
        // A voice that comes in while recording is not played at once.
        assertFalse(HandlerMedia.getInstance().isPlayMedia());
        Field begin = ChatFragment.class.getDeclaredField("timeBeginStartRecord");
        begin.setAccessible(true);
        // Moving the recorded start time back brings the 20 s limit near without waiting: 19 s
        // back plus 1 s more still records, while 20 s back plus 1.6 s more stops it.
        begin.setLong(chat, System.currentTimeMillis() - 19000);
        idleFor(1000);
        assertEquals(View.VISIBLE, chat.layoutRecording.getVisibility());
        begin.setLong(chat, System.currentTimeMillis() - 20000);
        idleFor(1600);
        assertEquals("00:20", ChatTest.text(pair.activity.getWindow().getDecorView(), R.id.audio_length_textview));
        assertEquals(View.GONE, chat.layoutRecording.getVisibility());
        // The received voice plus the own message sent at the stop.
        assertEquals(2, chat.messages.size());
        idleFor(250);
        // Then the voice that came in meanwhile, index 0, plays.
        assertEquals(0, HandlerMedia.messagePlaying);
    }
}
