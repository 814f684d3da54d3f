/*
 * Runs a one-to-one voice and text chat with a stranger over a SmartFoxServer connection, after
 * checking storage and microphone permissions and letting the user pick partner filters. Control
 * flows from onCreate through the permission check into startFindPartner, which connects, starts a
 * local countdown timer and opens the filter dialog. A partner request goes out only when both
 * login has finished and the user has tapped find, whichever comes last. Server events arrive in
 * dispatch, are moved to the UI thread and routed to login, room join, partner match, countdown
 * sync, status updates and incoming messages, which are stored in the local message database and
 * shown by ChatFragment. Chat durations are kept in shared preferences and their average is sent
 * with each partner request; leaving the room disconnects, stops the timers and may ask the user
 * to rate the partner.
 */
package vn.lanvetra.hellolingo.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.User;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LeaveRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PrivateMessageRequest;

import vn.lanvetra.hellolingo.HellolingoApplication;
import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.api.Response.HellolingoResponse;
import vn.lanvetra.hellolingo.api.Response.OResponse;
import vn.lanvetra.hellolingo.api.Services;
import vn.lanvetra.hellolingo.customView.CircleTransform;
import vn.lanvetra.hellolingo.database.MessageSQLite;
import vn.lanvetra.hellolingo.dialogs.DialogNpc;
import vn.lanvetra.hellolingo.dialogs.DialogRequestVideo;
import vn.lanvetra.hellolingo.fragment.ChatFragment;
import vn.lanvetra.hellolingo.object.Message;
import vn.lanvetra.hellolingo.object.UserHelloLingo;
import vn.lanvetra.hellolingo.other.HandlerClickButton;
import vn.lanvetra.hellolingo.other.HandlerMedia;
import vn.lanvetra.hellolingo.other.HandlerRewardVideo;
import vn.lanvetra.hellolingo.other.Log;
import vn.lanvetra.hellolingo.other.Singleton;
import vn.lanvetra.hellolingo.type.TypeMessage;
import vn.lanvetra.hellolingo.type.TypeStatusMessage;
import vn.lanvetra.reviewlibrary.Review;

/**
 * Holds the SmartFox client, the matched partner and the filter dialog's buttons, and listens to
 * every SmartFox event it registers in initSmartFox.
 */
public class ChatActivity extends MyActivity implements IEventListener {
    /**
     * Age filter buttons; they stay null until findViewDialogFilter inflates the filter dialog,
     * which is why the click handlers test for null first.
     */
    public Button btnAge1;

    public Button btnAge2;

    public Button btnAge3;

    public Button btnAge4;

    public Button btnAge5;

    public Button btnAgeAny;

    public Button btnGenderAny;

    public Button btnGenderMale;

    public Button btnGenderFemale;

    public Button btnMemberAny;

    public Button btnMemberGood;

    /**
     * Partner matched by the server; null until receiveExtensionRequestPartner runs, and its
     * SmartFox id is set to -1 once the partner leaves, which turns off sending and receiving.
     */
    public UserHelloLingo partnerUser;

    /**
     * Set by getAvgTimeChatWithPartner when the latest saved chat was shorter than 100 seconds;
     * showDialogExit then shows the stronger exit warning.
     */
    public boolean isShowDialogWarning;

    public SmartFox sfsClient;

    private View viewToolbar;

    ChatFragment chatFragment;

    private AlertDialog alertDialog;

    private Toolbar toolbar;

    private RatingBar ratingBar;

    private EditText edReview;

    private TextView tvMessageRate, tvNegativeAction, tvPositiveAction;

    private TextView tvPartnerUserName, tvCountRate;

    private RatingBar rateAvg;

    ImageView ivFriendAvatar;

    TextView tvKeyRemain;

    View layoutChatFragment;

    View viewKeyRemain;

    DialogNpc dialogNpc;

    DialogRequestVideo dialogRequestVideo;

    Resources resources;

    public MessageSQLite messageSQLite;

    /**
     * isRequestPartner is the handshake flag between login and the find tap: the first of the two
     * sets it, the second sends the request. isExitRoom makes onBackPressed really leave instead
     * of asking. isShowDialogRatePartner keeps the rating dialog to one showing.
     */
    boolean isShowDialogRatePartner, isExitRoom, isRequestPartner;

    /**
     * Filter dialog; closeAllDialog dismisses it before the connection-lost dialog appears.
     */
    AlertDialog dialogRequestPartner;

    public String PACKAGE_NAME;

    private static final int REQUEST_ID_PERMISSION = 111;

    /**
     * Recorded audio files of this many bytes or fewer are rejected as too short.
     */
    private static final int MIN_FILE_SIZE = 500;

    /**
     * Seconds since the epoch at the moment a partner was matched; getTimeChat subtracts it from
     * the current time.
     */
    private int timeStartChatWithPartner;

    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /**
     * True only when the user's chat level is exactly 4; any other level, higher or lower, gives
     * false.
     */
    public boolean checkUserLevelChat() {
        return Singleton.getInstance().getMyUser().getLevelChat() == 4;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both flags start false so the first back press asks before leaving and the rating dialog
        // can still show once.
        isExitRoom = isShowDialogRatePartner = false;
        setContentView(R.layout.activity_chat);
        dialogNpc = new DialogNpc(this);
        initView(savedInstanceState);
        // askPermission returns true when it had to ask the system, in which case the search
        // starts later from onRequestPermissionsResult instead of here.
        if (!askPermission()) {
            startFindPartner();
        }
        // These fields are assigned after startFindPartner may already have run; that holds only
        // because they are first read in later click and server callbacks.
        resources = getResources();
        PACKAGE_NAME = getApplicationContext().getPackageName();
        messageSQLite = ((HellolingoApplication) getApplication()).messageSQLite;
    }

    /**
     * Order matters: the client must exist before the countdown runner and filter dialog can lead
     * to a partner request that uses it.
     */
    public void startFindPartner() {
        initSmartFox();
        startCircleTimeSync();
        showDialogFilter();
    }

    /**
     * Builds the list of not-yet-granted permissions; for example, with storage granted and
     * microphone not, only the audio permission is requested. Before Android M permissions come
     * from the install, so it returns false at once.
     */
    private boolean askPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requestPermission = new ArrayList<>();
            int permission;
            for (int i = 0; i < PERMISSIONS.length; i++) {
                permission = ActivityCompat.checkSelfPermission(this, PERMISSIONS[i]);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    requestPermission.add(PERMISSIONS[i]);
                }
            }
            if (requestPermission.size() > 0) {
                String[] permissions = new String[requestPermission.size()];
                permissions = requestPermission.toArray(permissions);
                this.requestPermissions(permissions, REQUEST_ID_PERMISSION);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                int permissionEnable = 0;
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permissions[i]);
                        if (showRationale) {
                            this.finish();
                        } else {
                            showDialogSetting();
                        }
                    } else
                        permissionEnable += 1;
                }

                if (permissionEnable == permissions.length)
                    startFindPartner();
            }
        }
    }

    /**
     * Positive action sends the user to this app's system settings page; negative simply closes
     * the chat screen.
     */
    public void showDialogSetting() {
        dialogNpc.setContentMessage("You have to enable permission for using this feature.");
        dialogNpc.setActionPositive(new HandlerClickButton() {
            @Override
            public void clickButton() {
                startInstalledAppDetailsActivity();
            }
        });
        dialogNpc.setActionNegative(new HandlerClickButton() {
            @Override
            public void clickButton() {
                finish();
            }
        });
        dialogNpc.showDialog();
    }

    /**
     * Opens the app details screen in a new task kept out of history and recents, then finishes
     * this activity so the permission check runs again when the chat is reopened.
     */
    public void startInstalledAppDetailsActivity() {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setData(Uri.parse("package:" + this.getPackageName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(i);
        ChatActivity.this.finish();
    }

    /**
     * Sets up the toolbar that shows the partner's name, rating and avatar, and adds or recovers
     * the chat fragment.
     */
    public void initView(Bundle savedInstanceState) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle("");

            viewToolbar = toolbar.findViewById(R.id.viewToolbar);
            ivFriendAvatar = (ImageView) toolbar.findViewById(R.id.iv_friend_avatar);

            tvPartnerUserName = (TextView) toolbar.findViewById(R.id.tv_partner_username);
            tvCountRate = (TextView) toolbar.findViewById(R.id.txt_numrate);
            rateAvg = (RatingBar) toolbar.findViewById(R.id.rateAvg);
            // Layer 2 of a rating bar's progress drawable is the filled stars and layer 0 the
            // empty background, so filled stars become yellow and empty ones white.
            LayerDrawable stars = (LayerDrawable) rateAvg.getProgressDrawable();
            stars.getDrawable(2).setColorFilter(Color.parseColor("#FFFF00"), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(0).setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_ATOP);

            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Tapping the partner area opens their profile, passing the current partnerUser as an
            // extra.
            viewToolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent myIntent = new Intent(ChatActivity.this, ProfileFriendActivity.class);
                    myIntent.putExtra("send_user_from_activity", partnerUser);
                    startActivity(myIntent);
                }
            });
        }

        layoutChatFragment = findViewById(R.id.layout_chat_fragment);
        // Kept hidden until requestPartner shows it after the user taps find.
        layoutChatFragment.setVisibility(View.INVISIBLE);
        if (savedInstanceState == null) {
            chatFragment = new ChatFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.layout_chat_fragment, chatFragment).commit();
        } else {
            // Made anew (a rotation): the fragment manager has put the chat fragment back.
            chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.layout_chat_fragment);
        }
    }

    /**
     * Resets every age button to the unselected look, then marks the tapped one. Any (0) is open
     * to all users; ages 1 to 5 need VIP, and a non-VIP tap falls back to Any (0) and opens the
     * buy-VIP dialog. The chosen value is read later by requestPartnerWithSFS.
     */
    public void onClickButtonRequestAge(View v) {
        if (btnAgeAny != null) {
            btnAgeAny.setBackgroundResource(R.drawable.bg_title2);
            btnAge1.setBackgroundResource(R.drawable.bg_title2);
            btnAge2.setBackgroundResource(R.drawable.bg_title2);
            btnAge3.setBackgroundResource(R.drawable.bg_title2);
            btnAge4.setBackgroundResource(R.drawable.bg_title2);
            btnAge5.setBackgroundResource(R.drawable.bg_title2);
            btnAgeAny.setTextColor(resources.getColor(R.color.colorPrimaryBlueDark));
            btnAge1.setTextColor(resources.getColor(R.color.colorPrimaryBlueDark));
            btnAge2.setTextColor(resources.getColor(R.color.colorPrimaryBlueDark));
            btnAge3.setTextColor(resources.getColor(R.color.colorPrimaryBlueDark));
            btnAge4.setTextColor(resources.getColor(R.color.colorPrimaryBlueDark));
            btnAge5.setTextColor(resources.getColor(R.color.colorPrimaryBlueDark));
            if (v.getId() == R.id.btn_age_any) {
                Singleton.getInstance().getMyUser().setAgeRequest(0);
                btnAgeAny.setBackgroundResource(R.drawable.image_rectangle);
                btnAgeAny.setTextColor(resources.getColor(R.color.colorWhite));

            } else if (Singleton.getInstance().getMyUser().isVipUser()) {
                if (v.getId() == R.id.btn_age_1) {
                    Singleton.getInstance().getMyUser().setAgeRequest(1);
                    btnAge1.setTextColor(resources.getColor(R.color.colorWhite));
                    btnAge1.setBackgroundResource(R.drawable.image_rectangle);

                } else if (v.getId() == R.id.btn_age_2) {
                    Singleton.getInstance().getMyUser().setAgeRequest(2);
                    btnAge2.setTextColor(resources.getColor(R.color.colorWhite));
                    btnAge2.setBackgroundResource(R.drawable.image_rectangle);

                } else if (v.getId() == R.id.btn_age_3) {
                    Singleton.getInstance().getMyUser().setAgeRequest(3);
                    btnAge3.setTextColor(resources.getColor(R.color.colorWhite));
                    btnAge3.setBackgroundResource(R.drawable.image_rectangle);

                } else if (v.getId() == R.id.btn_age_4) {
                    Singleton.getInstance().getMyUser().setAgeRequest(4);
                    btnAge4.setTextColor(resources.getColor(R.color.colorWhite));
                    btnAge4.setBackgroundResource(R.drawable.image_rectangle);

                } else if (v.getId() == R.id.btn_age_5) {
                    Singleton.getInstance().getMyUser().setAgeRequest(5);
                    btnAge5.setTextColor(resources.getColor(R.color.colorWhite));
                    btnAge5.setBackgroundResource(R.drawable.image_rectangle);
                }
            } else {
                Singleton.getInstance().getMyUser().setAgeRequest(0);
                btnAgeAny.setTextColor(resources.getColor(R.color.colorWhite));
                btnAgeAny.setBackgroundResource(R.drawable.image_rectangle);
                chatFragment.showDialogBuyVip(true);

            }
        }
    }


    /**
     * Same pattern as the age filter: any is 0, male 1 and female 2, and the gender values need
     * VIP; otherwise the request is reset to 0 and the buy-VIP dialog opens.
     */
    public void onClickButtonRequestGender(View v) {
        if (btnGenderAny != null) {
            btnGenderAny.setBackgroundResource(R.drawable.bg_title2);
            btnGenderMale.setBackgroundResource(R.drawable.bg_title2);
            btnGenderFemale.setBackgroundResource(R.drawable.bg_title2);

            btnGenderAny.setTextColor(resources.getColor(R.color.colorPrimaryBlueDark));
            btnGenderMale.setTextColor(resources.getColor(R.color.colorPrimaryBlueDark));
            btnGenderFemale.setTextColor(resources.getColor(R.color.colorPrimaryBlueDark));
            if (v.getId() == R.id.btn_gender_any) {
                Singleton.getInstance().getMyUser().setGenderRequest(0);
                btnGenderAny.setTextColor(resources.getColor(R.color.colorWhite));
                btnGenderAny.setBackgroundResource(R.drawable.image_rectangle);
            } else if (Singleton.getInstance().getMyUser().isVipUser()) {
                if (v.getId() == R.id.btn_gender_male) {
                    Singleton.getInstance().getMyUser().setGenderRequest(1);
                    btnGenderMale.setTextColor(resources.getColor(R.color.colorWhite));
                    btnGenderMale.setBackgroundResource(R.drawable.image_rectangle);
                } else if (v.getId() == R.id.btn_gender_female) {
                    Singleton.getInstance().getMyUser().setGenderRequest(2);
                    btnGenderFemale.setTextColor(resources.getColor(R.color.colorWhite));
                    btnGenderFemale.setBackgroundResource(R.drawable.image_rectangle);
                }
            } else {
                Singleton.getInstance().getMyUser().setGenderRequest(0);
                btnGenderAny.setTextColor(resources.getColor(R.color.colorWhite));
                btnGenderAny.setBackgroundResource(R.drawable.image_rectangle);
                chatFragment.showDialogBuyVip(true);
            }
        }
    }


    /**
     * Member filter: any is 0 and good is 1; choosing good needs VIP, otherwise it falls back to 0
     * and offers VIP.
     */
    public void onClickButtonRequestMember(View v) {
        if (btnMemberAny != null) {
            btnMemberAny.setBackgroundResource(R.drawable.bg_title2);
            btnMemberGood.setBackgroundResource(R.drawable.bg_title2);

            btnMemberAny.setTextColor(resources.getColor(R.color.colorPrimaryBlueDark));
            btnMemberGood.setTextColor(resources.getColor(R.color.colorPrimaryBlueDark));

            if (v.getId() == R.id.btn_member_any) {
                Singleton.getInstance().getMyUser().setMemberRequest(0);
                btnMemberAny.setTextColor(resources.getColor(R.color.colorWhite));
                btnMemberAny.setBackgroundResource(R.drawable.image_rectangle);
            } else if (Singleton.getInstance().getMyUser().isVipUser()) {
                if (v.getId() == R.id.btn_member_good) {
                    Singleton.getInstance().getMyUser().setMemberRequest(1);
                    btnMemberGood.setTextColor(resources.getColor(R.color.colorWhite));
                    btnMemberGood.setBackgroundResource(R.drawable.image_rectangle);
                }
            } else {
                Singleton.getInstance().getMyUser().setMemberRequest(0);
                btnMemberAny.setTextColor(resources.getColor(R.color.colorWhite));
                btnMemberAny.setBackgroundResource(R.drawable.image_rectangle);
                chatFragment.showDialogBuyVip(true);
            }
        }
    }

    /**
     * Sends only while a partner is connected, meaning partnerUser exists and its SmartFox id is
     * not -1.
     */
    public void sendTextMessage(String contentMessage) {
        if (partnerUser != null && partnerUser.getUserIdSfs() != -1) {
            // Whitespace is stripped only to test emptiness; the text actually sent and stored
            // keeps its original spacing, so a message of only spaces or newlines is dropped.
            String newContentMessage = contentMessage.replaceAll(" ", "").replaceAll("\n", "").replaceAll("\t", "").replaceAll(" ", "");
            if (newContentMessage.length() > 0) {
                Message message = new Message(TypeMessage.TEXT_MESSAGE, contentMessage, TypeStatusMessage.sending, 0L, partnerUser.getUserIdClient());
                chatFragment.addMessage(message);
                messageSQLite.insertMessage(message);
                SFSObject sfsObj = new SFSObject();
                sfsObj.putUtfString("CONTENT_MESSAGE", contentMessage);
                sfsObj.putInt("TYPE_MESSAGE", TypeMessage.TEXT_MESSAGE);
                // The local message id travels as the private message text; the server echoes it
                // back, and handlerReceiveMessage parses it to mark this message sent.
                PrivateMessageRequest messageRequest = new PrivateMessageRequest(Long.toString(message.getId()), partnerUser.getUserIdSfs(), sfsObj);
                sfsClient.send(messageRequest);
            }
        }
    }

    /**
     * Sends a recorded audio file whole inside one SmartFox object, with only the file's bare name
     * as its content, e.g. a path ending in /rec1.3gp sends rec1.3gp; the receiver saves the bytes
     * under that name in its own folder.
     */
    public void sendAudioMessage(String fileName) {
        if (partnerUser != null && partnerUser.getUserIdSfs() != -1) {
            String contentMessage = fileName.substring(fileName.lastIndexOf("/") + 1);
            SFSObject sfsObj = new SFSObject();
            File file = new File(fileName);
            int size = (int) file.length();
            // A missing file has length 0 and so also lands in the too-short branch.
            if (size > MIN_FILE_SIZE) {
                byte[] bytes = new byte[size];

                InputStream inputStream = null;

                try {
                    inputStream = new BufferedInputStream(new FileInputStream(file));
                    // Reads the whole file into a buffer sized from file.length(); any failure
                    // here skips storing and sending the message.
                    inputStream.read(bytes);
                    sfsObj.putByteArray("FILE_AUDIO", bytes);
                    sfsObj.putUtfString("CONTENT_MESSAGE", contentMessage);
                    sfsObj.putInt("TYPE_MESSAGE", TypeMessage.AUDIO_MESSAGE);
                    Message message = new Message(TypeMessage.AUDIO_MESSAGE, fileName, TypeStatusMessage.sending, 0L, partnerUser.getUserIdClient());
                    messageSQLite.insertMessage(message);
                    chatFragment.addMessage(message);
                    PrivateMessageRequest messageRequest = new PrivateMessageRequest(Long.toString(message.getId()), partnerUser.getUserIdSfs(), sfsObj);
                    sfsClient.send(messageRequest);
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (inputStream != null)
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }
            } else {
                Toast.makeText(this, resources.getString(R.string.text_short_audio), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Registers this activity for every server event that dispatch handles, then starts the
     * connection.
     */
    private void initSmartFox() {
        // Makes Java networking prefer IPv4 addresses; it is set before the client is created so
        // the connection uses it.
        System.setProperty("java.net.preferIPv6Addresses", "false");
        sfsClient = new SmartFox();
        sfsClient.addEventListener(SFSEvent.CONNECTION, this);
        sfsClient.addEventListener(SFSEvent.CONNECTION_LOST, this);
        sfsClient.addEventListener(SFSEvent.LOGIN, this);
        sfsClient.addEventListener(SFSEvent.LOGIN_ERROR, this);
        sfsClient.addEventListener(SFSEvent.ROOM_JOIN, this);
        sfsClient.addEventListener(SFSEvent.PRIVATE_MESSAGE, this);
        sfsClient.addEventListener(SFSEvent.USER_EXIT_ROOM, this);
        sfsClient.addEventListener(SFSEvent.EXTENSION_RESPONSE, this);
        // The port is passed as text and parsed to an int in connectServerChat.
        connectServerChat("chat-server.example", "2929");
    }

    @Override
    public void onBackPressed() {
        HandlerMedia.getInstance().stopMediaPlayer();

        ChatFragment chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.layout_chat_fragment);
        if (chatFragment.getLayoutView()) {
            chatFragment.hideLayoutInfo();
        } else {

            // isExitRoom is set by the exit dialog, the rating flow or the partner leaving;
            // without it, back only asks for confirmation.
            if (isExitRoom) {
                destroyDataConnectServer();
                super.onBackPressed();
            } else {
                showDialogExit();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Leaves the room and disconnects, then records how long this chat lasted and stops both
     * repeating handlers. Removing listeners before disconnecting keeps the disconnect from
     * raising the connection-lost dialog.
     */
    public void destroyDataConnectServer() {
        if (sfsClient != null) {
            sfsClient.send(new LeaveRoomRequest());
            sfsClient.removeAllEventListeners();
            sfsClient.disconnect();
        }
        saveTimeChatWithPartner();
        stopPingServer();
        stopCircleTimeSync();
    }


    /**
     * The warning text is used only when a partner is still connected, the user's last saved chat
     * was short and this chat has lasted under 300 seconds; otherwise a plain confirmation is
     * shown.
     */
    public void showDialogExit() {
        DialogNpc dialogMessage = new DialogNpc(this);
        if (partnerUser != null && partnerUser.getUserIdSfs() != -1
                && isShowDialogWarning && getTimeChat() < 300) {
            dialogMessage.setContentMessage(R.string.text_warning_exit_room);
        } else {
            dialogMessage.setContentMessage(R.string.text_confirm_exit_room);
        }

        // The positive button is the cancel choice and the negative one the exit choice.
        dialogMessage.setTextActionPositive(R.string.text_button_cancel);
        dialogMessage.setTextActionNegative(R.string.text_button_exit);
        dialogMessage.setActionPositive(new HandlerClickButton() {
            @Override
            public void clickButton() {
                chatFragment.partnerIsExitRoom = true;
                isExitRoom = false;
            }
        });
        dialogMessage.setActionNegative(new HandlerClickButton() {
            @Override
            public void clickButton() {
                // Leaving after more than 300 seconds with a partner who has a server account (id
                // not 0) asks for a rating; otherwise the repeated onBackPressed now sees
                // isExitRoom and disconnects.
                isExitRoom = true;
                if (getTimeChat() > 300 && partnerUser != null && partnerUser.getUserId() != 0) {
                    Review.instance.doActionPositive();
                    showDialogRatePartner();
                } else {
                    onBackPressed();
                }

            }
        });

        dialogMessage.showDialog();
    }

    private void connectServerChat(String serverIP, String serverPort) {
        // Outside debug builds a host other than the expected chat host stops the app at once with
        // an exception.
        if (!Log.isDebug && !serverIP.contains("chat-server.example")) {
            throw new RuntimeException("Change Host server to server Smartfox.");
        }
        int serverPortValue = Integer.parseInt(serverPort);
        // Connecting is skipped if the client is already connected.
        if (!sfsClient.isConnected()) {
            sfsClient.connect(serverIP, serverPortValue);
        }
    }

    /**
     * Logs in with the user's SmartFox name and access token as the password into the zone named
     * in resources; success arrives as the LOGIN event in dispatch.
     */
    public void logginServerChat() {
        String zoneName = getString(R.string.zone_name);
        String userNameSFS = Singleton.getInstance().getMyUser().getUserNameSFS();
        String accessToken = Singleton.getInstance().getMyUser().getAccessToken();
        LoginRequest loginRequest = new LoginRequest(userNameSFS, accessToken, zoneName);
        sfsClient.send(loginRequest);
    }

    /**
     * Shown when the connection is lost or login fails; the filter dialog is closed first so the
     * two do not stack.
     */
    public void showDialogFinish() {
        closeAllDialog();

        DialogNpc dialogMessage = new DialogNpc(this);
        dialogMessage.setContentMessage(R.string.text_exit_room);
        dialogMessage.setTextActionPositive(R.string.text_button_ok);
        // The positive button is hidden, so this dialog shows the message without offering that
        // action.
        dialogMessage.setVisibilityActionPositive(View.GONE);
        dialogMessage.setActionPositive(new HandlerClickButton() {
            @Override
            public void clickButton() {
                destroyDataConnectServer();
                finish();
            }
        });
        dialogMessage.showDialog();
    }

    public void closeAllDialog() {
        if (dialogRequestPartner != null) {
            dialogRequestPartner.dismiss();
        }
    }

    @Override
    public void dispatch(final BaseEvent event) throws SFSException {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event.getType().equalsIgnoreCase(SFSEvent.CONNECTION)) {
                    logginServerChat();

                } else if (event.getType().equalsIgnoreCase(SFSEvent.CONNECTION_LOST)) {
                    showDialogFinish();
                } else if (event.getType().equalsIgnoreCase(SFSEvent.LOGIN)) {

                    // After login: join the chat room, remember the user's own SmartFox id, run
                    // the partner handshake and start the periodic ping.
                    sfsClient.send(new JoinRoomRequest(getString(R.string.room_name)));
                    User user = (User) event.getArguments().get("user");
                    Singleton.getInstance().getMyUser().setUserIdSfs(user.getId());
                    // If the user already tapped find, the request goes out now; if not, setting
                    // the flag lets the later tap send it.
                    if (isRequestPartner) {
                        requestPartnerWithSFS();
                    } else
                        isRequestPartner = true;
                    pingServer();
                } else if (event.getType().equalsIgnoreCase(SFSEvent.LOGIN_ERROR)) {
                    showDialogFinish();

                } else if (event.getType().equals(SFSEvent.USER_EXIT_ROOM)) {
                    User user = (User) event.getArguments().get("user");
                    // Only the current partner leaving ends the chat; other users leaving the room
                    // are ignored.
                    if (partnerUser != null && user.getId() == partnerUser.getUserIdSfs()) {
                        // Setting -1 here blocks any further sending and receiving before the
                        // connection is torn down.
                        partnerUser.setUserIdSfs(-1);
                        destroyDataConnectServer();
                        isExitRoom = true;
                        // A partner without a server account (id 0) skips the rating dialog and
                        // the user is taken straight out through onBackPressed.
                        if (partnerUser.getUserId() != 0) {
                            if (getTimeChat() > 300)
                                Review.instance.doActionPositive();
                            showDialogRatePartner();
                        } else {
                            onBackPressed();
                        }
                    }
                } else if (event.getType().equals(SFSEvent.EXTENSION_RESPONSE)) {
                    executeExtention(event);
                } else if (event.getType().equals(SFSEvent.PRIVATE_MESSAGE)) {
                    if (partnerUser != null && partnerUser.getUserIdSfs() != -1) {
                        // The first incoming message switches the fragment to its chat layout if
                        // it is still hidden.
                        if (chatFragment.layoutChatMessage.getVisibility() == View.GONE) {
                            chatFragment.updateLayoutChat();
                        }
                        handlerReceiveMessage(event);
                    }
                }
            }
        });
    }

    /**
     * Parses the partner's numeric SmartFox name into their server user id, e.g. "5" gives 5; a
     * non-numeric name gives 0, which elsewhere means no account to rate.
     */
    private int getIDServerFromNameSFS(String name) {
        int id = 0;
        try {
            id = Integer.parseInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Builds the rating dialog at most once per activity; it cannot be cancelled by tapping
     * outside, only by its own buttons.
     */
    public void showDialogRatePartner() {
        if (!isShowDialogRatePartner) {
            isShowDialogRatePartner = true;
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setCancelable(false);
            //inflate view with layout
            View dialogView = LayoutInflater.from(this).inflate(R.layout.dialograte, null);
            //SET VIEW TO ALERT DIALOG
            dialogBuilder.setView(dialogView);

            ratingBar = (RatingBar) dialogView.findViewById(R.id.ratingBar);
            edReview = (EditText) dialogView.findViewById(R.id.ed_enter_review);
            tvMessageRate = (TextView) dialogView.findViewById(R.id.txt_messagerate);
            tvNegativeAction = (TextView) dialogView.findViewById(R.id.tv_negative_action);
            tvPositiveAction = (TextView) dialogView.findViewById(R.id.tv_positive_action);

            tvMessageRate.setText(partnerUser.getMessageReviewPartner());
            alertDialog = dialogBuilder.create();
            alertDialog.show();
            // Submit starts disabled while no stars are set and is enabled only once the rating
            // rounds down to at least 1.
            if (ratingBar.getRating() == 0) {
                tvPositiveAction.setEnabled(false);
            }
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    if ((int) rating > 0) {
                        edReview.setEnabled(true);
                        tvPositiveAction.setEnabled(true);
                    } else {
                        edReview.setEnabled(false);
                        tvPositiveAction.setEnabled(false);
                    }
                }
            });

            // Dismissing without rating leaves isExitRoom as it was, so if the chat has ended the
            // next back press leaves the screen.
            tvNegativeAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });

            tvPositiveAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eventPositiveActionReview();

                }
            });
        }
    }

    /**
     * Sends the rating only for at least one whole star, e.g. 3.5 is sent as 3; after sending, if
     * the chat is over, onBackPressed leaves the room. The dialog is closed in every case.
     */
    private void eventPositiveActionReview() {
        int rating = (int) ratingBar.getRating();
        String review = edReview.getText().toString();
        if (rating != 0) {
            reviewConversation(String.valueOf(partnerUser.getUserId()), rating, review);
            if (isExitRoom) onBackPressed();
        }
        alertDialog.dismiss();
    }

    /**
     * Posts the rating through the REST service; a toast confirms any response received, and
     * failures are only logged.
     */
    public void reviewConversation(String friendID, int numstar, String comment) {
        Services.reviewConversation(friendID, numstar, comment, new Callback<OResponse>() {
                    @Override
                    public void onResponse(Response<OResponse> response) {
                        Toast.makeText(ChatActivity.this, R.string.message_review_success, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        t.printStackTrace();
                    }
                }
        );
    }

    /**
     * Fills the toolbar with the partner's name, rating count in brackets, average stars and a
     * circular avatar, then shows the toolbar area that was hidden until now.
     */
    private void updateViewFriendInfo() {
        tvPartnerUserName.setText(partnerUser.getUserName());
        tvCountRate.setText("(" + partnerUser.getCountRate() + ")");
        rateAvg.setRating(partnerUser.getAvgRate());
        Picasso.with(this).load(partnerUser.getAvatar())
                .placeholder(R.drawable.user).transform(new CircleTransform()).into(ivFriendAvatar);
        viewToolbar.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the partner's full profile by server id; only a response body with error code 0
     * updates partnerUser and the toolbar.
     */
    public void getProfilePartner() {
        Services.getUserFriendProfile(partnerUser.getUserId(), new Callback<HellolingoResponse>() {
            @Override
            public void onResponse(Response<HellolingoResponse> response) {
                if (response != null && response.body() != null) {
                    int statusCode = response.body().getErrorCode();
                    if (statusCode == 0) {
                        HellolingoResponse hellolingoResponse = response.body();
                        partnerUser.updateUserInfo(hellolingoResponse.getData().getUserInfo());
                        updateViewFriendInfo();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }


    /**
     * Shows the filter dialog; cancelling it with back counts as leaving, so it sets isExitRoom
     * and exits through onBackPressed.
     */
    public void showDialogFilter() {
        try {
            AlertDialog.Builder builderEnterInfoRequest = new AlertDialog.Builder(this);
            builderEnterInfoRequest.setView(findViewDialogFilter());
            dialogRequestPartner = builderEnterInfoRequest.create();
            dialogRequestPartner.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    isExitRoom = true;
                    onBackPressed();
                }
            });
            dialogRequestPartner.show();

        } catch (Exception ex) {
            Log.show(ex.getMessage());
        }
    }

    /**
     * Inflates the filter layout and keeps references to its buttons in fields so the
     * onClickButtonRequest handlers can restyle them.
     */
    public View findViewDialogFilter() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_filter_partner, null);
        View viewFindPartner = view.findViewById(R.id.view_find_partner);
        viewKeyRemain = view.findViewById(R.id.view_key_remain);
        tvKeyRemain = (TextView) view.findViewById(R.id.tv_key_remain);
        btnGenderAny = (Button) view.findViewById(R.id.btn_gender_any);
        btnGenderFemale = (Button) view.findViewById(R.id.btn_gender_female);
        btnGenderMale = (Button) view.findViewById(R.id.btn_gender_male);

        btnAgeAny = (Button) view.findViewById(R.id.btn_age_any);
        btnAge1 = (Button) view.findViewById(R.id.btn_age_1);
        btnAge2 = (Button) view.findViewById(R.id.btn_age_2);
        btnAge3 = (Button) view.findViewById(R.id.btn_age_3);
        btnAge4 = (Button) view.findViewById(R.id.btn_age_4);
        btnAge5 = (Button) view.findViewById(R.id.btn_age_5);

        btnMemberAny = (Button) view.findViewById(R.id.btn_member_any);
        btnMemberGood = (Button) view.findViewById(R.id.btn_member_good);

        setViewKeyRemain();

        viewFindPartner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finding a partner costs a room key; with none left the user is offered the
                // reward video dialog instead, and the filter dialog stays open.
                if (Singleton.getInstance().getMyUser().getKeyRoom() > 0) {
                    requestPartner();
                    dialogRequestPartner.dismiss();

                } else {
                    dialogRequestVideo = new DialogRequestVideo(ChatActivity.this, handlerOnClick);
                    dialogRequestVideo.showDialog();
                }
            }
        });

        return view;
    }

    /**
     * Shows the chat area and runs the partner handshake; the request is sent here only if login
     * has already completed.
     */
    public void requestPartner() {
        layoutChatFragment.setVisibility(View.VISIBLE);
        if (isRequestPartner)
            requestPartnerWithSFS();
        else
            isRequestPartner = true;
    }

    public void setViewKeyRemain() {
        tvKeyRemain.setText(String.valueOf(Singleton.getInstance().getMyUser().getKeyRoom()));
    }

    /**
     * Reports a watched reward video to the server; the response is ignored and the key is added
     * locally by the caller.
     */
    public void rewardVideo() {
        Services.rewardVideo(new Callback<OResponse>() {
            @Override
            public void onResponse(Response<OResponse> response) {
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    /**
     * Callbacks from the reward dialog: a finished countdown or a completed video each add one key
     * and refresh the count shown; buying VIP opens the purchase dialog.
     */
    DialogRequestVideo.HandlerOnClick handlerOnClick = new DialogRequestVideo.HandlerOnClick() {
        @Override
        public void onFinishCircle() {
            Singleton.getInstance().getMyUser().addKey();
            setViewKeyRemain();
        }

        @Override
        public void onPlayVideo() {
            HandlerRewardVideo.getInstance(ChatActivity.this).onRewardedViewDisplay(new HandlerRewardVideo.CompleteVideo() {
                @Override
                public void onCompleteVideo() {
                    rewardVideo();
                    Singleton.getInstance().getMyUser().addKey();
                    setViewKeyRemain();
                }
            });
        }

        @Override
        public void onBuyVip() {
            chatFragment.showDialogBuyVip(false);
        }
    };

    /**
     * A message whose sender is this user is the server echo of one sent earlier, so only its
     * status changes to sent; others are partner messages to build, store and show.
     */
    public void handlerReceiveMessage(BaseEvent event) {
        SFSObject sfsObj = (SFSObject) event.getArguments().get("data");
        // The message text carries the local id set in sendTextMessage or sendAudioMessage; a
        // non-numeric value would throw here.
        int idMessage = Integer.parseInt((String) event.getArguments().get("message"));

        User user = (User) event.getArguments().get("sender");
        if (user.isItMe()) {
            Log.show("idMessage" + idMessage);
            chatFragment.changeStatusMessage(idMessage, TypeStatusMessage.sent);
        } else {
            Message message = null;
            int typeMessage = sfsObj.getInt("TYPE_MESSAGE");
            String contentMessage = sfsObj.getUtfString("CONTENT_MESSAGE");
            if (typeMessage == TypeMessage.TEXT_MESSAGE) {
                // The partner's local id goes in the fourth argument and 0 in the fifth, the
                // reverse of the outgoing messages built in the send methods.
                message = new Message(typeMessage, contentMessage, TypeStatusMessage.sent, partnerUser.getUserIdClient(), 0L);
            } else if (typeMessage == TypeMessage.AUDIO_MESSAGE) {
                String folderPath = getFilePath();
                String filePath = folderPath + contentMessage;
                byte[] buffer = sfsObj.getByteArray("FILE_AUDIO");
                try {
                    // Canonical paths resolve parts like .. so a received name that points outside
                    // the app folder is not written; the trailing separator also stops a sibling
                    // folder sharing the same prefix from matching. Such a message leaves message
                    // null and is neither stored nor shown.
                    if (isInsideFolder(new File(filePath), new File(folderPath))) {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
                        bos.write(buffer);
                        bos.flush();
                        bos.close();
                        message = new Message(typeMessage, filePath, TypeStatusMessage.sent, partnerUser.getUserIdClient(), 0L, true);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (message != null) {
                messageSQLite.insertMessage(message);
                chatFragment.addMessage(message);
            }
        }
    }

    /**
     * Sends the user's profile, filters, average chat time and device id to the server's
     * RequestPartner handler; a match comes back as the ChatPartner command in executeExtention.
     */
    public void requestPartnerWithSFS() {
        String locale = resources.getConfiguration().locale.getCountry();
        SFSObject sfsObj = new SFSObject();
        sfsObj.putUtfString("NAME", Singleton.getInstance().getMyUser().getUserName());
        sfsObj.putUtfString("GENDER", Singleton.getInstance().getMyUser().getGender());
        sfsObj.putInt("BIRTHDAY", Singleton.getInstance().getMyUser().getAge());
        sfsObj.putUtfString("LOCATION", locale);
        // Reading the average also sets isShowDialogWarning as a side effect.
        sfsObj.putInt("TIMECHAT", getAvgTimeChatWithPartner());
        sfsObj.putInt("GENDER_REQUEST", Singleton.getInstance().getMyUser().getGenderRequest());
        sfsObj.putInt("AGE_REQUEST", Singleton.getInstance().getMyUser().getAgeRequest());
        sfsObj.putInt("MEMBER_REQUEST", Singleton.getInstance().getMyUser().getMemberRequest());
        sfsObj.putInt("LEVEL", Singleton.getInstance().getMyUser().getLevelChat());
        sfsObj.putUtfString("PACKAGE_NAME", PACKAGE_NAME);

        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        sfsObj.putUtfString("ANDROID_ID", android_id);
        sfsObj.putBool("VIPUSER", Singleton.getInstance().getMyUser().isVipUser());
        sfsClient.send(new ExtensionRequest("RequestPartner", sfsObj));
    }

    /**
     * Countdown state shared by the runner and receiveExtensionSysTime: elapsed and duration are
     * in milliseconds, and the countdown is passed to the fragment only while isWaitingCircle is
     * true.
     */
    public boolean isWaitingCircle = false;

    public int CIRCLE_ELAPSED = 0;

    public int CIRCLE_DURATION = 5000;

    public long lastClientTimeStamp = 0;

    public void stopCircleTimeSync() {
        if (circleTimeSynchandler != null) {
            circleTimeSynchandler.removeCallbacks(circleTimeRunner);
        }
    }

    /**
     * Resets the time baseline before the first tick so the first increment is only the time since
     * this call.
     */
    public void startCircleTimeSync() {
        lastClientTimeStamp = System.currentTimeMillis();
        circleTimeSynchandler = new Handler();
        circleTimeSynchandler.postDelayed(circleTimeRunner, 1);
    }

    Handler circleTimeSynchandler = null;

    /**
     * Every 200 ms adds the real time passed to CIRCLE_ELAPSED and wraps it past the duration,
     * e.g. 4900 plus 300 gives 5200, which wraps to 200 with 4800 ms shown as remaining. Measuring
     * real time keeps the countdown right even if ticks arrive late.
     */
    final Runnable circleTimeRunner = new Runnable() {
        @Override
        public void run() {
            long currentClientTimeStamp = System.currentTimeMillis();
            // Increase the ticks
            CIRCLE_ELAPSED += (currentClientTimeStamp - lastClientTimeStamp);
            lastClientTimeStamp = currentClientTimeStamp;
            if (CIRCLE_ELAPSED > CIRCLE_DURATION) {
                CIRCLE_ELAPSED -= CIRCLE_DURATION;
            }
            if (isWaitingCircle) {
                int remainTime = CIRCLE_DURATION - CIRCLE_ELAPSED;
                chatFragment.updateCircleCountDown(remainTime);
            }
            circleTimeSynchandler.postDelayed(this, 200L);
        }
    };

    /**
     * Routes server extension replies by their cmd name; any failure, including a missing cmd, is
     * only logged.
     */
    public void executeExtention(BaseEvent event) {
        try {
            if (event.getArguments().get("cmd").toString().equals("ChatPartner")) {
                receiveExtensionRequestPartner(event);
            } else if (event.getArguments().get("cmd").toString().equals("CircleStatus")) {
                receiveExtensionSysTime(event);
            } else if (event.getArguments().get("cmd").toString().equals("UpdateStatus")) {
                SFSObject sfsObj = (SFSObject) event.getArguments().get("params");
                int status = sfsObj.getInt("status");
                chatFragment.updatePartnerStatus(status);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a match: stores the returned key count, builds partnerUser with its SmartFox id and
     * server id, loads the profile, starts the chat clock and stops the countdown. The partner is
     * then inserted into the local database and the returned row id becomes its client id, which
     * outgoing messages use.
     */
    public void receiveExtensionRequestPartner(BaseEvent event) {
        SFSObject sfsObj = (SFSObject) event.getArguments().get("params");
        String userName = sfsObj.getUtfString("NAME");
        String userGender = sfsObj.getUtfString("GENDER");
        String userNameSFS = sfsObj.getUtfString("user_name_sfs");
        int idChat = sfsObj.getInt("id_chat");
        Singleton.getInstance().getMyUser().setKeyRoom(sfsObj.getInt("key_room"));
        Singleton.getInstance().getMyUser().setTimeUpdateKey(sfsObj.getInt("time_update_key"));

        partnerUser = new UserHelloLingo(userName, userGender);
        partnerUser.setUserIdSfs(idChat);
        partnerUser.setUserId(getIDServerFromNameSFS(userNameSFS));
        chatFragment.setUserHellolingo(partnerUser);
        getProfilePartner();
        chatFragment.updateLayoutChat();
        timeStartChatWithPartner = (int) (System.currentTimeMillis() / 1000);
        isWaitingCircle = false;
        playMediaNoti();
        stopCircleTimeSync();
        long idPartner = messageSQLite.insertUser(partnerUser);
        partnerUser.setUserIdClient(idPartner);
    }


    public void testreceiveExtensionRequestPartner() {
        String userName = "Partner";
        String userGender = "male";
        String userNameSFS = "5";
        int idChat = 1;

        partnerUser = new UserHelloLingo(userName, userGender);
        partnerUser.setUserIdSfs(idChat);
        partnerUser.setUserId(getIDServerFromNameSFS(userNameSFS));
        chatFragment.setUserHellolingo(partnerUser);
        getProfilePartner();
        chatFragment.updateLayoutChat();
        timeStartChatWithPartner = (int) (System.currentTimeMillis() / 1000);
        isWaitingCircle = false;
        playMediaNoti();
        stopCircleTimeSync();
        long idPartner = messageSQLite.insertUser(partnerUser);
        partnerUser.setUserIdClient(idPartner);
        if (!Log.isDebug) {
            throw new RuntimeException("Change to request partner.");
        }
    }

    /**
     * Plays the default notification sound to signal a match; errors such as a missing ringtone
     * are only logged.
     */
    public void playMediaNoti() {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Replaces the local countdown with the server's elapsed time and duration and resets the
     * baseline so the runner continues from the server values; it also turns on the countdown
     * display.
     */
    public void receiveExtensionSysTime(BaseEvent event) {
        SFSObject sfsObj = (SFSObject) event.getArguments().get("params");
        CIRCLE_ELAPSED = sfsObj.getInt("circleElapsed");
        CIRCLE_DURATION = sfsObj.getInt("circleDuration");
        lastClientTimeStamp = System.currentTimeMillis();
        isWaitingCircle = true;
    }

    private boolean isInsideFolder(File file, File folder) throws IOException {
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }

    /**
     * Creates the HelloLingo folder on external storage if needed and returns its path ending in a
     * slash, so a file name can be appended directly.
     */
    private String getFilePath() {
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(filepath, "HelloLingo");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/";
    }

    /**
     * The stored string starts with a comma, e.g. ",120,50" splits into "", "120" and "50"; the
     * empty piece is skipped, giving 170 / 2 = 85. When the last piece is reached and is under 100
     * seconds, as 50 here, the warning flag is set. Any parse error returns 0.
     */
    public int getAvgTimeChatWithPartner() {
        try {
            String timeChatWithPartner = getTimeChatWithPartner();
            int sumTimeChat = 0;
            int count = 0;
            String st[] = timeChatWithPartner.split(",");
            for (int i = 0; i < st.length; i++) {
                if (!st[i].equals("")) {
                    sumTimeChat += Integer.parseInt(st[i]);
                    count++;
                    if (count == st.length - 1 && Integer.parseInt(st[i]) < 100) {
                        isShowDialogWarning = true;
                    }
                }
            }
            return (st.length == 0 || count == 0) ? 0 : sumTimeChat / count;
        } catch (Exception e) {
        }
        return 0;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public void saveTimeChatWithPartner() {
        if (partnerUser != null && partnerUser.getUserIdSfs() != -1) {
            String timeOldChatWithPartner = getTimeChatWithPartner();
            int timeChatWithPartner = getTimeChat();
            timeOldChatWithPartner = String.format("%s,%d", timeOldChatWithPartner, timeChatWithPartner);
            SharedPreferences preferences = getSharedPreferences("HELLO_LINGO", MODE_PRIVATE);
            Editor editor = preferences.edit();
            editor.putString("TIMECHAT", timeOldChatWithPartner);
            editor.apply();
        }
    }

    /**
     * Whole seconds since the partner was matched.
     */
    public int getTimeChat() {
        int timeEndChatWithPartner = (int) (System.currentTimeMillis() / 1000);
        return timeEndChatWithPartner - timeStartChatWithPartner;
    }

    public String getTimeChatWithPartner() {
        SharedPreferences preferences = getSharedPreferences("HELLO_LINGO", Context.MODE_PRIVATE);
        return preferences.getString("TIMECHAT", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (chatFragment != null) {
            if (!chatFragment.handleOnActivityResult(requestCode, resultCode, data))
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Created up front so stopPingServer can run even if login never started the ping.
     */
    Handler pingServerHandler = new Handler();

    public void stopPingServer() {
        pingServerHandler.removeCallbacks(runnablePingServer);
    }

    public void pingServer() {
        pingServerHandler = new Handler();
        pingServerHandler.postDelayed(runnablePingServer, 0);
    }

    /**
     * Sends an empty Ping extension request right after login and then every 30 seconds until
     * stopPingServer removes it.
     */
    Runnable runnablePingServer = new Runnable() {
        @Override
        public void run() {
            SFSObject sfsObjPing = new SFSObject();
            sfsClient.send(new ExtensionRequest("Ping", sfsObjPing));
            pingServerHandler.postDelayed(this, 30000L);
        }
    };

    /**
     * Sends this user's recording status with the partner's SmartFox id to the server, which
     * delivers it to the partner as an UpdateStatus command.
     */
    public void sendMyEventRecording(int typeEvent) {
        if (partnerUser != null) {
            SFSObject sfsObjStatus = new SFSObject();
            sfsObjStatus.putInt("status", typeEvent);
            sfsObjStatus.putInt("id_chat", partnerUser.getUserIdSfs());
            sfsClient.send(new ExtensionRequest("UpdateStatus", sfsObjStatus));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button, including the exit
            // confirmation.
            case android.R.id.home:
                this.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

}
