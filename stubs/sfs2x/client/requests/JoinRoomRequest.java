// Stand-in for the SmartFox client's JoinRoomRequest (outside code, not served).
package sfs2x.client.requests;

public class JoinRoomRequest extends BaseRequest {

    public JoinRoomRequest(String room) {
        super("joinRoom");
        message.addProperty("room", room);
    }
}
