/*
 * Robolectric tests of the chat screen's side panels once it is matched with a partner named Bob.
 * They cover the partner's status line and the typing status sent back, the ready-made sentences,
 * the translator, copying a message, and opening the partner's profile. setUp has Bob search first
 * and stores his profile on the backend under his own token, then starts this screen's search and
 * waits for the match. sentStatus reads Bob's latest extension event to learn which status this
 * screen sent. Each test gets a new pair and input field from setUp.
 */
package vn.lanvetra.hellolingo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.SFSEvent;
import vn.lanvetra.hellolingo.activity.ChatActivity;
import vn.lanvetra.hellolingo.activity.ProfileFriendActivity;
import vn.lanvetra.hellolingo.api.API;
import vn.lanvetra.hellolingo.api.Services;
import vn.lanvetra.hellolingo.dialogs.DialogEnterInfo;

/** J9 partner's status, J10 sentences, J11 translator, J12 copy, J14 partner's profile. */
@RunWith(RobolectricTestRunner.class)
public class PanelsTest {
    ChatPair pair;
    EditText input;

    @Before
    public void setUp() throws Exception {
        // the partner chose Male in the enter-info dialog, which sends it to the backend and the chat as it stores it
        pair = new ChatPair().open(1).partnerFinds("Bob", DialogEnterInfo.genderMale);
        // Signs the call with Bob's user id and access token; execute() runs it on this thread, so
        // the profile is stored before this screen searches.
        Services.createService(API.class, String.valueOf(pair.partner.getUserId()), pair.partner.getAccessToken())
                .updateProfile("Bob", DialogEnterInfo.genderMale, "2000-01-01", "").execute();
        pair.find();
        pair.matched();
        input = find(R.id.text_message_textview);
    }

    <T extends View> T find(int id) {
        // The return type is inferred from the caller's variable, so asking for the wrong view
        // type fails with ClassCastException where the result is assigned.
        return pair.activity.findViewById(id);
    }

    /** The status I last sent to the partner, -1 if his last extension event was no status. */
    int sentStatus() {
        // Only the latest extension response counts. If it was another command the result is -1,
        // so an await on 1 or 0 keeps polling until an UpdateStatus arrives.
        BaseEvent event = pair.last(SFSEvent.EXTENSION_RESPONSE);
        return event != null && "UpdateStatus".equals(event.getArguments().get("cmd"))
                ? ((SFSObject) event.getArguments().get("params")).getInt("status") : -1;
    }

    @Test
    public void partnerStatusIsShownAndMyTypingIsSent() throws Exception {
        TextView status = find(R.id.tv_status_partner);
        // Entry s is the text expected for status s. Status 0 shows an empty line and is sent
        // last, so the test also checks that the status clears.
        String[] shown = {"", "He is typing…", "He is recording…", "He is listening…"};
        for (int s : new int[]{1, 2, 3, 0}) {
            pair.partnerStatus(s);
            Hosts.await(() -> shown[s].equals(status.getText().toString()));
        }
        // Typing "Hi" sends status 1, and emptying the field sends 0.
        input.setText("Hi");
        Hosts.await(() -> sentStatus() == 1);
        input.setText("");
        Hosts.await(() -> sentStatus() == 0);
    }

    @Test
    public void tappedSentenceGoesIntoTheInput() {
        find(R.id.txt_showsentence).performClick();
        ListView sentences = find(R.id.lv_sentence);
        assertEquals(View.VISIBLE, sentences.getVisibility());
        // Position 1 is the second sentence, "Where are you from?"; the test passes no view and id
        // 1.
        sentences.performItemClick(null, 1, 1);
        assertEquals("Where are you from?", input.getText().toString());
    }

    @Test
    public void translatorTranslatesSwapsCopiesAndRemembers() throws Exception {
        find(R.id.txt_showtranslator).performClick();
        assertEquals(View.VISIBLE, find(R.id.layout_viewtranslate).getVisibility());
        Spinner from = find(R.id.spinner), to = find(R.id.spinner1);
        // The target is set to French by its position in the adapter. The source keeps its
        // default, which the later check shows is English.
        to.setSelection(((ArrayAdapter<String>) to.getAdapter()).getPosition("French"));
        TextView result = find(R.id.tvTranslatedText);
        ((EditText) find(R.id.etUserText)).setText("hello friend");
        find(R.id.btnTranslate).performClick();
        Hosts.await(() -> "bonjour ami".equals(result.getText().toString()));
        // Switch swaps the two languages, so the source becomes French and "merci" translates to
        // "thanks".
        find(R.id.btnSwitch).performClick();
        ((EditText) find(R.id.etUserText)).setText("merci");
        find(R.id.btnTranslate).performClick();
        Hosts.await(() -> "thanks".equals(result.getText().toString()));
        // Copy places the result in the chat input, not on the clipboard.
        find(R.id.btn_copy_result).performClick();
        assertEquals("thanks", input.getText().toString());

        // A new chat screen opens with French to English, the pair left after the swap, so the
        // choice outlives the first screen.
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("French", ((Spinner) again.findViewById(R.id.spinner)).getSelectedItem());
        assertEquals("English", ((Spinner) again.findViewById(R.id.spinner1)).getSelectedItem());
    }

    @Test
    public void longPressCopiesATextMessage() throws Exception {
        pair.partnerSendsText("Nice to meet you");
        ListView list = find(R.id.list_message);
        Hosts.await(() -> list.getCount() == 1);
        // Calls the long-press listener directly, with a row the adapter builds for the single
        // message.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Item 1 of the popup is the copy action, checked through the clipboard below.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        ClipboardManager clipboard = (ClipboardManager) pair.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Nice to meet you", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void partnerProfileOpensReadOnly() throws Exception {
        View toolbar = find(R.id.viewToolbar);
        // Waits for the toolbar to become visible before tapping it.
        Hosts.await(() -> toolbar.getVisibility() == View.VISIBLE);
        toolbar.performClick();
        Intent intent = shadowOf(pair.activity).getNextStartedActivity();
        // Builds the profile from the intent the chat screen started, as the system would.
        ProfileFriendActivity profile = Robolectric.buildActivity(ProfileFriendActivity.class, intent).setup().get();
        assertEquals(pair.activity.partnerUser.getUserName(), ChatTest.text(profile.getWindow().getDecorView(), R.id.txt_name));
        // A partner's profile hides editing and Google linking, and tapping the name starts
        // nothing.
        assertEquals(View.GONE, profile.findViewById(R.id.iv_edit_info).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.login_google).getVisibility());
        profile.findViewById(R.id.txt_name).performClick();
        assertNull(shadowOf(profile).getNextStartedActivity());
    }
}
