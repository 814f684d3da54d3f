/*
 * Shows four fixed chat rooms, keeps their online counts fresh by polling the server once a
 * minute, and sends a tapped room into ChatActivity. A tap first checks connectivity. If the
 * shared user is still named "unknown", it then collects profile details and sends them to the
 * server, and a successful answer continues into the same join step. The tapped room ID is held in
 * levelUserClick until configStartActivity either starts the chat or, when the latest poll
 * reported the rooms closed, shows the server's message. The poll writes openRoom and message, and
 * the join step reads them.
 */
package vn.lanvetra.hellolingo.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.Response;

import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.activity.ChatActivity;
import vn.lanvetra.hellolingo.adapter.RoomAdapter;
import vn.lanvetra.hellolingo.api.Response.HellolingoResponse;
import vn.lanvetra.hellolingo.api.Response.UserOnlineResponse;
import vn.lanvetra.hellolingo.api.Services;
import vn.lanvetra.hellolingo.database.HandleDataProfileLocal;
import vn.lanvetra.hellolingo.dialogs.DialogEnterInfo;
import vn.lanvetra.hellolingo.object.Room;
import vn.lanvetra.hellolingo.other.Log;
import vn.lanvetra.hellolingo.other.ShowDialogProgress;
import vn.lanvetra.hellolingo.other.Singleton;

public class HelloLingoFragment extends Fragment {
    public static final int LOAD_SERVER_FAIL = 1;
    public static final int LOAD_SERVER_SUCCESS = 2;
    private ListView lv_Rooms;
    private ArrayList<Room> rooms;
    private RoomAdapter roomAdapters;
    private Handler handlerGetUserOnline = new Handler();
    /**
     * Room ID picked by the last tap, or -1 when no join is pending. configStartActivity does
     * nothing while it is -1, and startAcitityJoinRoom resets it after use.
     */
    private int levelUserClick = -1;
    /**
     * Starts at 1, so taps made before the first poll answers join directly. Each successful poll
     * overwrites it, and any value other than 1 blocks joining.
     */
    private int openRoom = 1;
    private String message = "";
    /**
     * onCreateView calls addRooms each time the view is rebuilt. This flag keeps the polling
     * runnable from being posted twice, which would double the request rate.
     */
    private boolean isSysServer = false;
    /**
     * Set when the periodic check first shows the closed-rooms dialog and never cleared here, so
     * that dialog appears at most once per fragment instance.
     */
    public boolean isShow = false;
    Runnable runableUserOnline = new Runnable() {
        @Override
        public void run() {
            getUserOnline();
            // Reschedules itself every 60 000 ms (one minute), so the room counts refresh for as
            // long as the fragment lives; onDestroy removes the callback.
            handlerGetUserOnline.postDelayed(this, 1 * 60000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hello_lingo, container, false);
        // The room list must exist before initView hands it to the adapter.
        addRooms();
        initView(view);
        return view;
    }

    public void initView(View view) {
        lv_Rooms = (ListView) view.findViewById(R.id.lv_Rooms);
        lv_Rooms.setScrollContainer(false);
        roomAdapters = new RoomAdapter(getActivity(), rooms);
        lv_Rooms.setAdapter(roomAdapters);
        lv_Rooms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a connection neither the profile update nor the join is attempted; only
                // the connection dialog is shown.
                if (isOnline()) {
                    // Stores the room's ID rather than its list position; for example, a tap on
                    // position 0 gives ID 4.
                    levelUserClick = rooms.get(position).getID();
                    // "unknown" marks a user who has not entered a profile yet. Any other name
                    // goes straight to the join step.
                    if (!Singleton.getInstance().getMyUser().getUserName().equals("unknown")) {
                        configStartActivity();
                    } else {
                        DialogEnterInfo myDialogEnterInfo = new DialogEnterInfo(getActivity(), new DialogEnterInfo.HandlerOnClickDialogEnterName() {

                            @Override
                            public void updateProfileHandle() {
                                // The country is the two-letter region of the device's current
                                // locale, or an empty string if the locale has none.
                                String country = getActivity().getResources().getConfiguration().locale.getCountry();

                                updateProfile(Singleton.getInstance().getMyUser().getUserName(), Singleton.getInstance().getMyUser().getGender(), Singleton.getInstance().getMyUser().getBirthday(), country);

                            }
                        });
                        myDialogEnterInfo.showDialogEnterName();
                    }
                } else {
                    showDialogConect();
                }
            }
        });
    }

    /**
     * Rooms are listed with IDs 4, 3, 2, 1 in display order. The ID, not the position, becomes the
     * chat level.
     */
    public void addRooms() {
        rooms = new ArrayList<>();
        rooms.add(new Room(4, R.drawable.ic_room5, getResources().getString(R.string.title_room_4), getResources().getString(R.string.descreption_room_4)));
        rooms.add(new Room(3, R.drawable.ic_room1, getResources().getString(R.string.title_room_1), getResources().getString(R.string.descreption_room_1)));
        rooms.add(new Room(2, R.drawable.ic_room2, getResources().getString(R.string.title_room_2), getResources().getString(R.string.descreption_room_2)));
        rooms.add(new Room(1, R.drawable.ic_room3, getResources().getString(R.string.title_room_3), getResources().getString(R.string.descreption_room_3)));
        if (!isSysServer) {
            isSysServer = true;
            // A delay of 0 queues the first poll on the handler instead of running it inline; the
            // runnable then reschedules itself.
            handlerGetUserOnline.postDelayed(runableUserOnline, 0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the one-minute loop. Answers already in flight can still arrive, which is why
        // onResponse checks isAdded.
        handlerGetUserOnline.removeCallbacks(runableUserOnline);
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active. A network that is still
        // connecting also counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void showDialogConect() {
        AlertDialog.Builder dialogConnectInternet = new AlertDialog.Builder(getActivity());
        dialogConnectInternet.setMessage(getResources().getString(R.string.text_dialog_conect_network));
        dialogConnectInternet.setNegativeButton(getResources().getString(R.string.text_button_ok), null);
        dialogConnectInternet.show();
    }

    public void getUserOnline() {
        // A failed request is ignored: counts, openRoom and message keep their last values until
        // the next tick a minute later.
        Services.getUserOnline(new Callback<UserOnlineResponse>() {
            @Override
            public void onResponse(Response<UserOnlineResponse> response) {
                UserOnlineResponse userOnlineResponse = response.body();
                // An answer that comes after the fragment has left its activity has no screen.
                if (userOnlineResponse != null && isAdded()) {
                    openRoom = userOnlineResponse.getOpenRoom();
                    message = userOnlineResponse.getMessage();
                    // Counts are assigned by list position, so this relies on the order addRooms
                    // builds.
                    rooms.get(0).setmOnline(userOnlineResponse.getLevel1());
                    rooms.get(1).setmOnline(userOnlineResponse.getLevel2());
                    rooms.get(2).setmOnline(userOnlineResponse.getLevel3());
                    rooms.get(3).setmOnline(userOnlineResponse.getLevel4());
                    roomAdapters.notifyDataSetChanged();
                    // Only 0 triggers the automatic dialog, while configStartActivity blocks any
                    // value other than 1.
                    if (openRoom == 0) {
                        showDialogRoomAvaiable(0);
                    }
                }

            }

            @Override
            public void onFailure(Throwable t) {


            }
        });
    }

    /**
     * A user-initiated check (any type other than 0) shows the dialog every time, independent of
     * isShow.
     */
    public void showDialogRoomAvaiable(int type) {

        // type 0: periodic server check, the dialog is shown only once
        if (type == 0) {
            if (!isShow) {
                isShow = true;
                showDialog();
            }
        } else {
            showDialog();
        }

    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setNegativeButton(getResources().getString(R.string.text_button_ok), null);
        // Not cancelable, so the user must press OK to dismiss it.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Shows a progress dialog, then on error code 0 stores the returned user as JSON on the device
     * and as the shared user. It then retries the join with the room tapped earlier. A nonzero
     * code skips the join, and the progress dialog is dismissed on every outcome.
     */
    private void updateProfile(String userName, String gender, String birthday, String country) {
        ShowDialogProgress.show(getActivity());
        final HandleDataProfileLocal mySaveProfile = new HandleDataProfileLocal(getActivity());
        Services.updateProfile(userName, gender, birthday, country, new Callback<HellolingoResponse>() {

            @Override
            public void onResponse(Response<HellolingoResponse> response) {
                if (response != null && response.body() != null) {
                    int statusCode = response.body().getErrorCode();
                    if (statusCode == 0) {
                        Gson gs = new Gson();
                        // Gson turns the returned user info into a JSON string so the local store
                        // keeps the exact object the server sent.
                        String jsonString = gs.toJson(response.body().getData().getUserInfo());
                        mySaveProfile.saveProfile(jsonString);
                        Singleton.getInstance().setMyUser(response.body().getData().getUserInfo());
                        configStartActivity();
                    }
                }
                Log.show(response.raw().request().urlString());
                ShowDialogProgress.dimiss();
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                ShowDialogProgress.dimiss();
            }
        });
    }

    private void startAcitityJoinRoom() {
        Intent intent = new Intent(getActivity(), ChatActivity.class);
        // The chosen room ID is written onto the shared user before the chat starts, so
        // ChatActivity reads the room from there rather than from the intent.
        Singleton.getInstance().getMyUser().setLevelChat(levelUserClick);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Clearing the choice here stops a later configStartActivity call, such as from another
        // profile update, from reopening the same room.
        levelUserClick = -1;
        startActivityForResult(intent, 132);
    }

    public void configStartActivity() {
        if (levelUserClick != -1) {
            if (openRoom == 1) {
                startAcitityJoinRoom();
            } else {
                showDialogRoomAvaiable(1);
            }
        }
    }
}
