package vn.lanvetra.hellolingo.api.Response;

import com.google.gson.annotations.SerializedName;

/**
 * Online counts of the four rooms, and whether the rooms are open (1) or closed (0).
 */
public class UserOnlineResponse extends OResponse {

    @SerializedName("open_room")
    private int openRoom;
    @SerializedName("level1")
    private int level1;
    @SerializedName("level2")
    private int level2;
    @SerializedName("level3")
    private int level3;
    @SerializedName("level4")
    private int level4;

    public int getOpenRoom() {
        return openRoom;
    }

    public int getLevel1() {
        return level1;
    }

    public int getLevel2() {
        return level2;
    }

    public int getLevel3() {
        return level3;
    }

    public int getLevel4() {
        return level4;
    }
}
