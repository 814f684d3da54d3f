// Stand-in for the SmartFox client's LeaveRoomRequest (outside code, not served).
package sfs2x.client.requests;

public class LeaveRoomRequest extends BaseRequest {

    public LeaveRoomRequest() {
        super("leaveRoom");
    }
}
