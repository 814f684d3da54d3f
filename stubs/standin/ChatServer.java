// Stand-in for the SmartFox game server ChatActivity chats through: JSON lines (see sfs2x.client.SmartFox),
// pairs two users waiting at the same LEVEL and relays their messages and status.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import sfs2x.client.core.SFSEvent;

public class ChatServer {

    static final int CIRCLE_DURATION = 5000;

    private final Backend backend;

    private final ServerSocket server;

    private final Set<Connection> connections = Collections.newSetFromMap(new ConcurrentHashMap<Connection, Boolean>());

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();

    private int nextId = 1;

    public ChatServer(int port, Backend backend) throws IOException {
        this.backend = backend;
        backend.chat = this;
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Connection connection = new Connection(server.accept());
                        connections.add(connection);
                        Thread reader = new Thread(connection, "chat-connection");
                        reader.setDaemon(true);
                        reader.start();
                    }
                } catch (IOException e) {
                    // the server socket is closed
                }
            }
        }, "chat-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                synchronized (ChatServer.this) {
                    for (Connection connection : connections) {
                        if (connection.waiting) {
                            connection.sendCircle();
                        }
                    }
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Users who asked for a partner at this level and are still connected, waiting or chatting (no lock taken). */
    int online(int level) {
        int count = 0;
        for (Connection connection : connections) {
            if (connection.level == level && (connection.waiting || connection.partner != null)) {
                count++;
            }
        }
        return count;
    }

    private synchronized void handle(Connection me, JsonObject request) {
        String type = request.get("type").getAsString();
        if (type.equals("login")) {
            me.user = backend.login(request.get("userName").getAsString(), request.get("password").getAsString());
            // The SmartFox server's LOGIN_ERROR carries an error message and code, and its LOGIN
            // carries a data object besides the user. Here a refused login gets the bare event
            // type and an accepted one gets only the user id.
            JsonObject event = event(me.user == null ? SFSEvent.LOGIN_ERROR : SFSEvent.LOGIN);
            if (me.user == null) {
            } else {
                me.id = nextId++;
                event.addProperty("user", me.id);
            }
            me.send(event);
        } else if (me.user == null) {
            return;
        } else if (type.equals("joinRoom")) {
            // A SmartFox ROOM_JOIN names the joined Room, and joining a room that does not exist
            // gives ROOM_JOIN_ERROR. This one ignores the requested room name and always answers
            // ROOM_JOIN with no arguments.
            JsonObject event = event(SFSEvent.ROOM_JOIN);
            me.send(event);
        } else if (type.equals("leaveRoom")) {
            leave(me);
        } else if (type.equals("privateMessage")) {
            if (me.partner != null && me.partner.id == request.get("recipient").getAsInt()) {
                JsonObject event = event(SFSEvent.PRIVATE_MESSAGE);
                event.addProperty("sender", me.id);
                event.addProperty("message", request.get("message").getAsString());
                event.add("data", request.get("params"));
                me.partner.send(event);
                me.send(event);
            }
        } else if (type.equals("extension")) {
            String cmd = request.get("cmd").getAsString();
            SFSObject params = SFSObject.fromJson(request.getAsJsonObject("params"));
            if (cmd.equals("RequestPartner") && me.partner == null) {
                me.level = params.getInt("LEVEL");
                me.name = params.getUtfString("NAME");
                me.gender = params.getUtfString("GENDER");
                for (Connection other : connections) {
                    if (other != me && other.waiting && other.level == me.level) {
                        pair(me, other);
                        return;
                    }
                }
                me.since = System.currentTimeMillis();
                me.waiting = true;
                me.sendCircle();
            } else if (cmd.equals("UpdateStatus") && me.partner != null) {
                SFSObject status = new SFSObject();
                status.putInt("status", params.getInt("status"));
                me.partner.send(extension("UpdateStatus", status));
            }
        }
    }

    private void pair(Connection one, Connection other) {
        other.waiting = false;
        one.partner = other;
        other.partner = one;
        one.since = other.since = System.currentTimeMillis();
        backend.spendKey(one.user);
        backend.spendKey(other.user);
        one.send(chatPartner(one, other));
        other.send(chatPartner(other, one));
    }

    private JsonObject chatPartner(Connection receiver, Connection other) {
        SFSObject params = new SFSObject();
        params.putUtfString("NAME", other.name);
        params.putUtfString("GENDER", other.gender);
        params.putUtfString("user_name_sfs", String.valueOf(other.user.user_id));
        params.putInt("id_chat", other.id);
        synchronized (backend) {
            params.putInt("key_room", receiver.user.key_room);
            params.putInt("time_update_key", receiver.user.time_update_key);
        }
        return extension("ChatPartner", params);
    }

    /** Ends a wait or a chat: the partner gets USER_EXIT_ROOM and the chat is recorded for both. */
    private synchronized void leave(Connection me) {
        me.waiting = false;
        Connection partner = me.partner;
        if (partner != null) {
            me.partner = null;
            partner.partner = null;
            JsonObject event = event(SFSEvent.USER_EXIT_ROOM);
            event.addProperty("user", me.id);
            partner.send(event);
            int seconds = (int) ((System.currentTimeMillis() - me.since) / 1000);
            backend.recordChat(me.user, seconds);
            backend.recordChat(partner.user, seconds);
        }
    }

    private static JsonObject event(String type) {
        JsonObject event = new JsonObject();
        event.addProperty("type", type);
        return event;
    }

    private static JsonObject extension(String cmd, SFSObject params) {
        JsonObject event = event(SFSEvent.EXTENSION_RESPONSE);
        event.addProperty("cmd", cmd);
        event.add("params", params.toJson());
        return event;
    }

    private class Connection implements Runnable {

        final Socket socket;

        Writer writer;

        Backend.User user;

        int id;

        String name, gender;

        long since;

        volatile int level;

        volatile boolean waiting;

        volatile Connection partner;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
        }

        @Override
        public void run() {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    handle(this, new JsonParser().parse(line).getAsJsonObject());
                }
            } catch (IOException | RuntimeException e) {
                // dropped connection or a bad line: the user leaves
            }
            leave(this);
            connections.remove(this);
            close();
        }

        void sendCircle() {
            SFSObject params = new SFSObject();
            params.putInt("circleElapsed", (int) ((System.currentTimeMillis() - since) % CIRCLE_DURATION));
            params.putInt("circleDuration", CIRCLE_DURATION);
            send(extension("CircleStatus", params));
        }

        synchronized void send(JsonObject event) {
            try {
                writer.write(event.toString() + "\n");
                writer.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
