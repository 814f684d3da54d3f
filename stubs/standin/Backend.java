// Stand-in for the app's REST backend (every call of vn.lanvetra.hellolingo.api.API), answering from its own memory.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Backend {

    static final int KEYS = 3;

    // seconds a round of keys lasts, sent as TIME_UPDATE_KEY; keys are refilled when a round is over
    static final int ROUND = 86400;

    static final int VERSION_CODE = 16;

    static class User {
        int user_id;
        String user_name = "unknown";
        String gender = "male";
        String birthday = "2000-01-01";
        String country = "";
        String access_token = UUID.randomUUID().toString().replace("-", "");
        String avatar;
        String cover;
        String email;
        String count_rate = "0";
        float avg_rate;
        List<Conversation> conversations = new ArrayList<>();
        List<Review> reviews = new ArrayList<>();
        int duration_chat;
        int is_vip;
        int key_room = KEYS;
        int time_update_key = now();
        transient String googleId;
    }

    static class Conversation {
        String date_start;
        int duration;
    }

    static class Review {
        String user_name;
        String comment;
        String rate;
        String avatar;
    }

    private final Gson gson = new Gson();

    private final Map<Integer, User> users = new HashMap<>();

    private final HttpServer server;

    private boolean roomsOpen = true;

    private String roomsMessage = "";

    volatile ChatServer chat;

    public Backend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
                if (exchange.getRequestMethod().equals("POST")) {
                    params.putAll(params(read(exchange.getRequestBody())));
                }
                String path = exchange.getRequestURI().getPath();
                Object answer = answer(path.substring(path.lastIndexOf('/') + 1), params,
                        exchange.getRequestHeaders().getFirst("Authorization"));
                respond(exchange, answer == null ? 404 : 200, answer == null ? "{}" : gson.toJson(answer));
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public synchronized void setRoomsOpen(boolean open, String message) {
        roomsOpen = open;
        roomsMessage = message;
    }

    /** The store's purchase check: this stand-in never sees a paid purchase; only a test subclass may answer true. */
    protected boolean purchaseValid(String productId, String purchaseToken) {
        return false;
    }

    private synchronized Object answer(String call, Map<String, String> params, String authorization) {
        switch (call) {
            case "load_config":
                int versionCode = number(params.get("version_code"));
                Map<String, Object> config = new LinkedHashMap<>();
                config.put("CONFIG", versionCode < VERSION_CODE ? 1 : 0);
                if (versionCode < VERSION_CODE) {
                    config.put("MEASSAGE_CONFIG", "A new version of HelloLingo is available. Please update.");
                    config.put("LINK_UPDATE", "market://details?id=vn.lanvetra.hellolingo");
                }
                config.put("TIME_UPDATE_KEY", ROUND);
                return data(config);
            case "login_as_anonymous_new":
                User known = users.get(number(params.get("user_id")));
                if (known == null) {
                    known = new User();
                    known.user_id = users.size() + 1;
                    users.put(known.user_id, known);
                }
                return user(refill(known), true);
            case "connect_with_google":
                String googleId = params.get("google_id");
                if (empty(googleId) || empty(params.get("tp_access_token"))) {
                    return result(1, "Google sign-in failed");
                }
                User linked = null;
                for (User each : users.values()) {
                    if (googleId.equals(each.googleId)) {
                        linked = each;
                    }
                }
                if (linked == null) {
                    linked = users.get(number(params.get("user_id")));
                    if (linked == null) {
                        return result(1, "Unknown user");
                    }
                    linked.googleId = googleId;
                }
                if (!empty(params.get("birthday"))) {
                    linked.birthday = params.get("birthday");
                }
                if (!empty(params.get("gender"))) {
                    linked.gender = params.get("gender");
                }
                return user(refill(linked), true);
            case "get_user_online":
                Map<String, Object> online = result(0, roomsOpen ? "" : roomsMessage);
                online.put("open_room", roomsOpen ? 1 : 0);
                for (int i = 1; i <= 4; i++) {
                    // HelloLingoFragment shows level1 on room ID 4 ... level4 on room ID 1, the LEVEL a room sends
                    online.put("level" + i, chat == null ? 0 : chat.online(5 - i));
                }
                return online;
        }
        User me = caller(authorization);
        if (me == null) {
            return result(1, "Authentication failed");
        }
        switch (call) {
            case "update_profile":
                if (params.get("user_name") != null) {
                    me.user_name = params.get("user_name");
                }
                if (params.get("gender") != null) {
                    me.gender = params.get("gender");
                }
                if (params.get("birthday") != null) {
                    me.birthday = params.get("birthday");
                }
                if (params.get("country") != null) {
                    me.country = params.get("country");
                }
                return user(me, true);
            case "user_friend_profile":
                User friend = users.get(number(params.get("friend_id")));
                return friend == null ? result(1, "Unknown user") : user(friend, false);
            case "review_conversation":
                User rated = users.get(number(params.get("friend_id")));
                if (rated == null) {
                    return result(1, "Unknown user");
                }
                Review review = new Review();
                review.user_name = me.user_name;
                review.avatar = me.avatar;
                review.comment = params.get("comment");
                review.rate = String.valueOf(number(params.get("rate")));
                rated.reviews.add(0, review);
                float sum = 0;
                for (Review each : rated.reviews) {
                    sum += Integer.parseInt(each.rate);
                }
                rated.count_rate = String.valueOf(rated.reviews.size());
                rated.avg_rate = sum / rated.reviews.size();
                return result(0, "Thanks for your review");
            case "get_all_review":
                User reviewed = users.get(number(params.get("user_id")));
                return reviewed == null ? result(1, "Unknown user") : data(reviewed.reviews);
            case "reward_video":
                refill(me).key_room++;
                return result(0, "You got a key");
            case "check_inapp":
                if (!purchaseValid(params.get("product_id"), params.get("purchase_token"))) {
                    return result(1, "Purchase not valid");
                }
                me.is_vip = 1;
                return result(0, "You are VIP now");
        }
        return null;
    }

    /** For the chat server: the user logging in with this server id and access token, or null. */
    synchronized User login(String userName, String accessToken) {
        User user = users.get(number(userName));
        return user != null && user.access_token.equals(accessToken) ? user : null;
    }

    synchronized void spendKey(User user) {
        if (refill(user).key_room > 0) {
            user.key_room--;
        }
    }

    synchronized void recordChat(User user, int seconds) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        List<Conversation> conversations = user.conversations;
        if (conversations.isEmpty() || !conversations.get(conversations.size() - 1).date_start.equals(today)) {
            Conversation conversation = new Conversation();
            conversation.date_start = today;
            conversations.add(conversation);
        }
        conversations.get(conversations.size() - 1).duration += seconds;
        user.duration_chat += seconds;
    }

    private User refill(User user) {
        if (now() >= user.time_update_key + ROUND) {
            user.key_room = Math.max(user.key_room, KEYS);
            user.time_update_key = now();
        }
        return user;
    }

    private User caller(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return null;
        }
        String[] idToken = new String(Base64.getDecoder().decode(authorization.substring(6).trim())).split(":", 2);
        User user = users.get(number(idToken[0]));
        return idToken.length == 2 && user != null && user.access_token.equals(idToken[1]) ? user : null;
    }

    private Map<String, Object> result(int errorCode, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("error_code", errorCode);
        answer.put("message", message);
        return answer;
    }

    private Map<String, Object> data(Object data) {
        Map<String, Object> answer = result(0, "");
        answer.put("data", data);
        return answer;
    }

    private Map<String, Object> user(User user, boolean withToken) {
        JsonObject info = gson.toJsonTree(user).getAsJsonObject();
        if (!withToken) {
            info.remove("access_token");
        }
        return data(Collections.singletonMap("user_info", info));
    }

    static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return params;
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
