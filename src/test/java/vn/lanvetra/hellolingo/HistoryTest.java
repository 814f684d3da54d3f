/*
 * Writes a conversation straight into the app's MessageSQLite, then follows the history tab to the
 * stored partner and into HistoryActivity. Each message row is read as its content plus the first
 * word of its status when that is visible, which must give Sent for the acknowledged message,
 * Sending for the pending one and nothing for the reply.
 */
package vn.lanvetra.hellolingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import vn.lanvetra.hellolingo.activity.HistoryActivity;
import vn.lanvetra.hellolingo.activity.MainActivity;
import vn.lanvetra.hellolingo.database.MessageSQLite;
import vn.lanvetra.hellolingo.object.Message;
import vn.lanvetra.hellolingo.object.UserHelloLingo;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @Test
    public void pastPartnerOpensTheStoredConversationWithItsStatus() throws Exception {
        Hosts.servers();
        MainActivity main = Hosts.launch().get();
        // a chat stored as ChatActivity stores it: the partner, two messages of mine, one still sending, a reply
        MessageSQLite store = ((HellolingoApplication) main.getApplication()).messageSQLite;
        // No message table before the first insert; this is checked again after the inserts.
        assertFalse(store.checkTableExists());
        // The returned row id serves as the partner's id in the messages.
        long partner = store.insertUser(new UserHelloLingo("Lan", "female"));
        // The reply has the two id arguments swapped from my messages, and its row shows no
        // status.
        Message[] chat = {new Message(1, "Hello", 1, 0L, partner), new Message(1, "Where are you from?", 1, 0L, partner),
                new Message(1, "Hanoi", 2, partner, 0L)};
        for (int i = 0; i < chat.length; i++) {
            // Adding i gives the three messages distinct, increasing send dates, so their order is
            // fixed.
            chat[i].setDateSend(chat[i].getDateSend() + i);
            store.insertMessage(chat[i]);
        }
        // my first message is acknowledged, as read back from the store
        Message acknowledged = store.getMessages(partner).get(0);
        acknowledged.setStatusMessage(2);
        store.updateMessage(acknowledged);
        assertTrue(store.checkTableExists());
        // Only the partner's newest message comes back.
        List<Message> last = store.getLastMessage((int) partner);
        assertEquals(1, last.size());
        assertEquals("Hanoi", last.get(0).getContentMessage());

        main.findViewById(R.id.main_tab_history).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView friends = main.findViewById(R.id.lv_friends);
        assertEquals("Lan", ChatTest.text(friends.getChildAt(0), R.id.tv_user_name));
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        // Built from the intent that the item click started, so it gets the chosen partner.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView messages = history.findViewById(R.id.lv_history_messages);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < messages.getChildCount(); i++) {
            TextView status = messages.getChildAt(i).findViewById(R.id.states_sender);
            rows.append(ChatTest.text(messages.getChildAt(i), R.id.tv_content))
                    .append(status.getVisibility() == View.VISIBLE ? " " + status.getText().toString().split(" ")[0] : "").append(";");
        }
        assertEquals("Hello Sent;Where are you from? Sending;Hanoi;", rows.toString());
    }
}
