// Stand-in for the SmartFox client's SFSEvent (outside code, not served): the event types ChatActivity listens to.
package sfs2x.client.core;

public class SFSEvent {

    public static final String CONNECTION = "connection";

    public static final String CONNECTION_LOST = "connectionLost";

    public static final String LOGIN = "login";

    public static final String LOGIN_ERROR = "loginError";

    public static final String ROOM_JOIN = "roomJoin";

    public static final String PRIVATE_MESSAGE = "privateMessage";

    public static final String USER_EXIT_ROOM = "userExitRoom";

    public static final String EXTENSION_RESPONSE = "extensionResponse";
}
