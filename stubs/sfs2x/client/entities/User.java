// Stand-in for the SmartFox client's User (outside code, not served): a user's id on the chat server.
package sfs2x.client.entities;

public class User {

    private final int id;

    private final boolean itMe;

    public User(int id, boolean itMe) {
        this.id = id;
        this.itMe = itMe;
    }

    public int getId() {
        return id;
    }

    public boolean isItMe() {
        return itMe;
    }
}
