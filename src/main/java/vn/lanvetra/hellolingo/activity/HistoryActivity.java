package vn.lanvetra.hellolingo.activity;

import android.os.Bundle;
import android.widget.ListView;

import vn.lanvetra.hellolingo.HellolingoApplication;
import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.adapter.MessageAdapter;
import vn.lanvetra.hellolingo.object.UserHelloLingo;

/**
 * Shows the stored conversation with the partner given in the extra KEY_FRIEND.
 */
public class HistoryActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        UserHelloLingo friend = (UserHelloLingo) getIntent().getSerializableExtra("KEY_FRIEND");
        setToolbar(friend.getUserName());

        MessageAdapter messageAdapter = new MessageAdapter(this,
                ((HellolingoApplication) getApplication()).messageSQLite.getMessages(friend.getUserIdClient()));
        messageAdapter.setUserHelloLingo(friend);
        ListView lvMessages = (ListView) findViewById(R.id.lv_history_messages);
        lvMessages.setAdapter(messageAdapter);
    }
}
