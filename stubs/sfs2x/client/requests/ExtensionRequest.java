// Stand-in for the SmartFox client's ExtensionRequest (outside code, not served): a command to a server extension.
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

public class ExtensionRequest extends BaseRequest {

    public ExtensionRequest(String cmd, SFSObject params) {
        super("extension");
        message.addProperty("cmd", cmd);
        message.add("params", params.toJson());
    }
}
