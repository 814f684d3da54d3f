package vn.lanvetra.hellolingo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.smartfoxserver.v2.entities.data.SFSObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import retrofit.Callback;
import retrofit.Response;
import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PrivateMessageRequest;
import vn.lanvetra.hellolingo.activity.ChatActivity;
import vn.lanvetra.hellolingo.api.API;
import vn.lanvetra.hellolingo.api.Response.HellolingoResponse;
import vn.lanvetra.hellolingo.api.Services;
import vn.lanvetra.hellolingo.fragment.ChatFragment;
import vn.lanvetra.hellolingo.object.UserHelloLingo;
import vn.lanvetra.hellolingo.other.Singleton;

/** Me in ChatActivity and a partner on a bare chat client, both users of the stand-in servers. */
public class ChatPair {
    public UserHelloLingo me, partner;
    public ChatActivity activity;
    public ActivityController<ChatActivity> controller;
    public final SmartFox partnerClient = new SmartFox();
    public final List<BaseEvent> partnerEvents = new CopyOnWriteArrayList<>();

    /** A new user, logged in anonymously by the stand-in backend through the app's Services. */
    public static UserHelloLingo login() throws Exception {
        return login(0);
    }

    /** The backend's user with this id as a new launch sees it (0: a new user). */
    public static UserHelloLingo login(int userId) throws Exception {
        final UserHelloLingo[] user = new UserHelloLingo[1];
        Services.loginAsAnonymousNew("device", null, "vn.lanvetra.hellolingo", userId, new Callback<HellolingoResponse>() {
            public void onResponse(Response<HellolingoResponse> response) {
                user[0] = response.body().getData().getUserInfo();
            }

            public void onFailure(Throwable t) {
            }
        });
        Hosts.await(() -> user[0] != null);
        return user[0];
    }

    /** The user with this id as the backend now keeps him. */
    public static UserHelloLingo serverUser(int id) throws Exception {
        return Services.createServiceWithAuthentication(API.class).getProfileUser(id).execute().body().getData().getUserInfo();
    }

    /** Connects a bare chat client and logs it in as the user; its events go to the list. */
    public static SmartFox logIn(final SmartFox client, UserHelloLingo user, final List<BaseEvent> events) throws Exception {
        IEventListener collect = new IEventListener() {
            public void dispatch(BaseEvent event) {
                events.add(event);
            }
        };
        for (String type : new String[]{SFSEvent.CONNECTION, SFSEvent.LOGIN, SFSEvent.PRIVATE_MESSAGE,
                SFSEvent.USER_EXIT_ROOM, SFSEvent.EXTENSION_RESPONSE}) {
            client.addEventListener(type, collect);
        }
        client.connect("127.0.0.1", Integer.getInteger("hellolingo.chat.port"));
        Hosts.await(() -> client.isConnected());
        client.send(new LoginRequest(user.getUserNameSFS(), user.getAccessToken(), "HelloLingo"));
        Hosts.await(() -> count(events, SFSEvent.LOGIN) > 0);
        return client;
    }

    /** Events of a type, or extension answers with this cmd. */
    public static int count(List<BaseEvent> events, String typeOrCmd) {
        int n = 0;
        for (BaseEvent event : events) {
            if (event.getType().equals(typeOrCmd) || typeOrCmd.equals(event.getArguments().get("cmd"))) n++;
        }
        return n;
    }

    public static ExtensionRequest requestPartner(String name, String gender, int level) {
        SFSObject params = new SFSObject();
        params.putUtfString("NAME", name);
        params.putUtfString("GENDER", gender);
        params.putInt("LEVEL", level);
        return new ExtensionRequest("RequestPartner", params);
    }

    /** Opens ChatActivity for a new user of the given level, with the storage and microphone permissions granted. */
    public ChatPair open(int level) throws Exception {
        Hosts.servers();
        return open(level, login());
    }

    public ChatPair open(int level, UserHelloLingo user) throws Exception {
        me = user;
        me.setUserName("Me");
        me.setLevelChat(level);
        Singleton.getInstance().setMyUser(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        controller = Robolectric.buildActivity(ChatActivity.class).setup();
        activity = controller.get();
        Hosts.await(() -> me.getUserIdSfs() != -1);
        return this;
    }

    public ChatFragment chat() {
        return (ChatFragment) activity.getSupportFragmentManager().findFragmentById(R.id.layout_chat_fragment);
    }

    /** I press find in the filter dialog. */
    public void find() {
        activity.btnGenderAny.getRootView().findViewById(R.id.view_find_partner).performClick();
    }

    /** The partner logs in and asks for a partner at my level. */
    public ChatPair partnerFinds(String name, String gender) throws Exception {
        partner = login();
        logIn(partnerClient, partner, partnerEvents);
        partnerClient.send(requestPartner(name, gender, me.getLevelChat()));
        return this;
    }

    /** The partner waits at the level; I press find. */
    public ChatPair match(String name, String gender) throws Exception {
        partnerFinds(name, gender);
        find();
        return matched();
    }

    public ChatPair matched() throws Exception {
        Hosts.await(() -> activity.partnerUser != null && activity.partnerUser.getUserIdSfs() != -1);
        return this;
    }

    public boolean has(String type) {
        return count(partnerEvents, type) > 0;
    }

    /** The partner's last event of a type, or null. */
    public BaseEvent last(String type) {
        BaseEvent found = null;
        for (BaseEvent event : partnerEvents) {
            if (event.getType().equals(type)) found = event;
        }
        return found;
    }

    public void partnerSends(SFSObject data) {
        partnerClient.send(new PrivateMessageRequest("1", me.getUserIdSfs(), data));
    }

    public void partnerSendsText(String text) {
        SFSObject data = new SFSObject();
        data.putUtfString("CONTENT_MESSAGE", text);
        data.putInt("TYPE_MESSAGE", 1);
        partnerSends(data);
    }

    public void partnerStatus(int status) {
        SFSObject params = new SFSObject();
        params.putInt("status", status);
        params.putInt("id_chat", me.getUserIdSfs());
        partnerClient.send(new ExtensionRequest("UpdateStatus", params));
    }
}
