// Stand-in for the SmartFox client's LoginRequest (outside code, not served).
package sfs2x.client.requests;

public class LoginRequest extends BaseRequest {

    public LoginRequest(String userName, String password, String zoneName) {
        super("login");
        message.addProperty("userName", userName);
        message.addProperty("password", password);
        message.addProperty("zoneName", zoneName);
    }
}
