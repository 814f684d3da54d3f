// Stand-in for the SmartFox client's request base (outside code, not served): a request is one JSON line to the chat server.
package sfs2x.client.requests;

import com.google.gson.JsonObject;

public abstract class BaseRequest {

    protected final JsonObject message = new JsonObject();

    protected BaseRequest(String type) {
        message.addProperty("type", type);
    }

    public String toLine() {
        return message.toString();
    }
}
