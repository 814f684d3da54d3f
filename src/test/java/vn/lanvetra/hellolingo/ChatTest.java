/*
 * Drives ChatActivity through ChatPair against the test servers. One test recreates the screen,
 * searches, lets a partner join, and checks the chat layout, the key count and the translator's
 * copy button; the other exchanges text with a matched partner and checks the delivery status and
 * the two rows kept in SQLite.
 */
package vn.lanvetra.hellolingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.core.SFSEvent;
import vn.lanvetra.hellolingo.fragment.ChatFragment;
import vn.lanvetra.hellolingo.object.Message;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Text of the TextView with this id under root; HistoryTest uses it too.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void findsAPartnerAndShowsTheChat() throws Exception {
        ChatPair pair = new ChatPair().open(1);
        // the screen is made anew (a rotation) before the search
        pair.activity = pair.controller.recreate().get();
        // Three keys are expected before any search; after the match two are expected.
        assertEquals("3", text(pair.activity.btnGenderAny.getRootView(), R.id.tv_key_remain));
        pair.find();
        Hosts.await(() -> {
            // Each check moves the main looper clock on by 200 ms so the countdown's delayed steps
            // run; the search is under way once it shows one digit from 0 to 5.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return text(pair.activity.getWindow().getDecorView(), R.id.tv_circle_count_down).matches("[0-5]");
        });
        pair.partnerFinds("Anna", "female").matched();
        assertEquals(pair.partner.getUserId(), pair.activity.partnerUser.getUserId());
        assertEquals(2, pair.me.getKeyRoom());
        assertEquals(View.VISIBLE, pair.activity.findViewById(R.id.layout_chat_message).getVisibility());
        assertEquals(View.GONE, pair.activity.findViewById(R.id.layout_waiting_partner).getVisibility());
        // Awaited rather than asserted, as the toolbar shows only after later looper work.
        Hosts.await(() -> pair.activity.findViewById(R.id.viewToolbar).getVisibility() == View.VISIBLE);
        assertEquals(pair.partner.getUserName(), text(pair.activity.getWindow().getDecorView(), R.id.tv_partner_username));
        // one translator, whose copy still reaches the input
        assertEquals(1, ((ViewGroup) pair.activity.findViewById(R.id.layout_viewtranslate)).getChildCount());
        ((TextView) pair.activity.findViewById(R.id.tvTranslatedText)).setText("xin chao");
        pair.activity.findViewById(R.id.btn_copy_result).performClick();
        assertEquals("xin chao", text(pair.activity.getWindow().getDecorView(), R.id.text_message_textview));
    }

    @Test
    public void sendsAndReceivesTextKeptInSQLite() throws Exception {
        ChatPair pair = new ChatPair().open(2).match("Bob", "male");
        ChatFragment chat = pair.chat();
        ((EditText) pair.activity.findViewById(R.id.text_message_textview)).setText("Hello Bob");
        pair.activity.findViewById(R.id.button_chat_send).performClick();
        Message sent = chat.messages.get(0);
        // Status 1 right after sending; it turns 2 only once the server answers, so that is
        // awaited.
        assertEquals(1, sent.getStatusMessage());
        Hosts.await(() -> sent.getStatusMessage() == 2);
        Hosts.await(() -> pair.has(SFSEvent.PRIVATE_MESSAGE));
        SFSObject got = (SFSObject) pair.last(SFSEvent.PRIVATE_MESSAGE).getArguments().get("data");
        assertEquals("Hello Bob", got.getUtfString("CONTENT_MESSAGE"));
        pair.partnerSendsText("Hi Me");
        Hosts.await(() -> chat.messages.size() == 2);
        // Rows are kept under the partner's client id in send order: mine first, then his reply.
        List<Message> stored = pair.activity.messageSQLite.getMessages(pair.activity.partnerUser.getUserIdClient());
        assertEquals(2, stored.size());
        assertEquals("Hello Bob", stored.get(0).getContentMessage());
        assertEquals(2, stored.get(0).getStatusMessage());
        assertEquals("Hi Me", stored.get(1).getContentMessage());
        // The received reply is stored as not mine.
        assertTrue(!stored.get(1).isMyMessage());
    }
}
