package vn.lanvetra.hellolingo.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One review of a user as the server sends it; rate is a number in text, e.g. "4".
 */
public class UserReview implements Serializable {

    @SerializedName("user_name")
    private String userName;
    @SerializedName("comment")
    private String comment;
    @SerializedName("rate")
    private String rate;
    @SerializedName("avatar")
    private String avatar;

    public String getUserName() {
        return userName;
    }

    public String getComment() {
        return comment;
    }

    public String getRate() {
        return rate;
    }

    /**
     * Null when there is no picture, never "", which Picasso refuses.
     */
    public String getAvatar() {
        return (avatar == null || avatar.equals("")) ? null : avatar;
    }
}
