// Stand-in for the SmartFox client's PrivateMessageRequest (outside code, not served).
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class PrivateMessageRequest extends BaseRequest {

    public PrivateMessageRequest(String message, int recipientId, SFSObject params) {
        super("privateMessage");
        this.message.addProperty("message", message);
        this.message.addProperty("recipient", recipientId);
        this.message.add("params", params.toJson());
    }
}
