/*
 * Lists the users stored in the local message database and opens HistoryActivity for the one
 * tapped, passing that user under the key "KEY_FRIEND". updateListHistory reloads the users and
 * switches between the list and a no-history text. The click listener reads userHelloLingos by
 * position, so that field must stay the same list the adapter shows.
 */
package vn.lanvetra.hellolingo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import vn.lanvetra.hellolingo.HellolingoApplication;
import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.activity.HistoryActivity;
import vn.lanvetra.hellolingo.adapter.UserAdapter;
import vn.lanvetra.hellolingo.database.MessageSQLite;
import vn.lanvetra.hellolingo.object.UserHelloLingo;

public class HistoryFragment extends Fragment {
    MessageSQLite messageSQLite;
    ListView lvFriends;
    TextView tvNotHistory;
    List<UserHelloLingo> userHelloLingos;
    UserAdapter userAdapter;
    private static final int ACTIVITY_HISTORY = 122;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        lvFriends = (ListView) view.findViewById(R.id.lv_friends);
        tvNotHistory = (TextView) view.findViewById(R.id.tv_not_history);
        // The database object is shared through the application instance; the cast assumes the
        // app's Application class is HellolingoApplication.
        messageSQLite = ((HellolingoApplication) getActivity().getApplicationContext()).messageSQLite;
        lvFriends.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // open the history of the selected friend
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), HistoryActivity.class);
                intent.putExtra("KEY_FRIEND", userHelloLingos.get(position));
                startActivityForResult(intent, ACTIVITY_HISTORY);
            }
        });
        updateListHistory();
        return view;
    }

    /**
     * Builds a new adapter on each call. When messageSQLite is null nothing changes, and both
     * views keep their layout's initial visibility.
     */
    public void updateListHistory() {
        if (messageSQLite != null) {
            userHelloLingos = messageSQLite.getUsers();
            // A null or empty result shows the no-history text and hides the list, so the click
            // listener is never reached with an empty list.
            if (userHelloLingos != null && userHelloLingos.size() > 0) {
                userAdapter = new UserAdapter(getActivity(), userHelloLingos);
                lvFriends.setAdapter(userAdapter);
                tvNotHistory.setVisibility(View.GONE);
                lvFriends.setVisibility(View.VISIBLE);
                userAdapter.notifyDataSetChanged();
            } else {
                tvNotHistory.setVisibility(View.VISIBLE);
                lvFriends.setVisibility(View.GONE);
            }
        }
    }
}
