// Stand-in for the SmartFox 2X client (outside code, not served): a small TCP client for the chat-server stand-in
// (standin.ChatServer). Wire: one JSON object per line each way, "type" names the request or the SFSEvent;
// "user"/"sender" are user ids, nested objects are SFSObjects, anything else is text.
package sfs2x.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.core.SFSEvent;
import sfs2x.client.entities.User;
import sfs2x.client.requests.BaseRequest;

public class SmartFox {

    private final Map<String, List<IEventListener>> listeners = new HashMap<>();

    private Socket socket;

    private Writer writer;

    private volatile boolean disconnecting;

    private int myId = -1;

    /**
     * Connects on its own thread, which then reads the server's events. The settings hellolingo.chat.host and
     * hellolingo.chat.port, when set, replace the address given.
     */
    public void connect(final String host, final int port) {
        disconnecting = false;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader reader;
                try {
                    Socket s = new Socket(System.getProperty("hellolingo.chat.host", host),
                            Integer.getInteger("hellolingo.chat.port", port));
                    reader = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    synchronized (SmartFox.this) {
                        writer = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"));
                        socket = s;
                    }
                } catch (IOException e) {
                    // ChatActivity logs in on any CONNECTION, so a failed connect is CONNECTION_LOST: it shows the exit notice
                    fire(SFSEvent.CONNECTION_LOST, new HashMap<String, Object>());
                    return;
                }
                // Unlike the SmartFox client, whose CONNECTION event carries a Boolean success
                // argument and also reports a failed connect, this one fires CONNECTION with no
                // arguments and only after the socket has opened.
                fire(SFSEvent.CONNECTION, new HashMap<String, Object>());
                try {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        receive(line);
                    }
                } catch (IOException e) {
                    // the connection is lost
                }
                // The SmartFox client also fires CONNECTION_LOST, with a reason argument of
                // manual, after disconnect() is called; this one stays silent then, and the events
                // it does fire carry no reason argument.
                if (!disconnecting) {
                    synchronized (SmartFox.this) {
                        socket = null;
                        writer = null;
                    }
                    fire(SFSEvent.CONNECTION_LOST, new HashMap<String, Object>());
                }
            }
        }, "SmartFox");
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized boolean isConnected() {
        return socket != null && !socket.isClosed();
    }

    public synchronized void send(BaseRequest request) {
        if (writer != null) {
            try {
                writer.write(request.toLine() + "\n");
                writer.flush();
            } catch (IOException e) {
                // the reader thread reports the lost connection
            }
        }
    }

    public void addEventListener(String type, IEventListener listener) {
        synchronized (listeners) {
            if (!listeners.containsKey(type)) {
                listeners.put(type, new ArrayList<IEventListener>());
            }
            listeners.get(type).add(listener);
        }
    }

    public void removeAllEventListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public synchronized void disconnect() {
        disconnecting = true;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
        writer = null;
    }

    private void receive(String line) {
        JsonObject json = new JsonParser().parse(line).getAsJsonObject();
        String type = json.remove("type").getAsString();
        if (type.equals(SFSEvent.LOGIN)) {
            myId = json.get("user").getAsInt();
        }
        Map<String, Object> arguments = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
            JsonElement value = entry.getValue();
            if (entry.getKey().equals("user") || entry.getKey().equals("sender")) {
                arguments.put(entry.getKey(), new User(value.getAsInt(), value.getAsInt() == myId));
            } else if (value.isJsonObject()) {
                arguments.put(entry.getKey(), SFSObject.fromJson(value.getAsJsonObject()));
            } else {
                arguments.put(entry.getKey(), value.getAsString());
            }
        }
        fire(type, arguments);
    }

    private void fire(String type, Map<String, Object> arguments) {
        List<IEventListener> targets;
        synchronized (listeners) {
            targets = listeners.containsKey(type)
                    ? new ArrayList<>(listeners.get(type)) : new ArrayList<IEventListener>();
        }
        BaseEvent event = new BaseEvent(type, arguments);
        for (IEventListener listener : targets) {
            try {
                listener.dispatch(event);
            } catch (SFSException e) {
                e.printStackTrace();
            }
        }
    }
}
