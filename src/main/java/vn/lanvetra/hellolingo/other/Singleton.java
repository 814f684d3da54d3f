package vn.lanvetra.hellolingo.other;

import vn.lanvetra.hellolingo.object.UserHelloLingo;

/**
 * Holds the signed-in user for the whole app.
 */
public class Singleton {

    private static Singleton instance;
    private UserHelloLingo myUser;

    public static Singleton getInstance() {
        if (instance == null) {
            instance = new Singleton();
        }
        return instance;
    }

    /**
     * Never null: before any sign-in it is a user named "unknown", the name that asks for a profile.
     */
    public UserHelloLingo getMyUser() {
        if (myUser == null) {
            myUser = new UserHelloLingo("unknown", "male");
        }
        return myUser;
    }

    public void setMyUser(UserHelloLingo myUser) {
        this.myUser = myUser;
    }
}
