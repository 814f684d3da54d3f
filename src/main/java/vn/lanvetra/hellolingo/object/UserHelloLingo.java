package vn.lanvetra.hellolingo.object;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.other.HUtil;
import vn.lanvetra.hellolingo.type.TypeColor;

/**
 * A user as the server sends it (the annotated fields), plus what the app keeps only locally: the
 * chat-server id, the row id in MessageSQLite, the partner filters and the avatar colour.
 */
public class UserHelloLingo implements Serializable {

    private static final String DEFAULT_BIRTHDAY = "1990-01-01";
    /**
     * Indexed by TypeColor code - 1: blue, cyan, green, indigo, orange, pink, red.
     */
    private static final int[] AVATARS = {R.drawable.bg_avatar_blue, R.drawable.bg_avatar_cyan,
            R.drawable.bg_avatar_green, R.drawable.bg_avatar_indigo, R.drawable.bg_avatar_orange,
            R.drawable.bg_avatar_pink, R.drawable.bg_avatar_red};
    private static final int[] COLORS = {R.color.type_color_blue, R.color.type_color_cyan,
            R.color.type_color_green, R.color.type_color_indigo, R.color.type_color_orange,
            R.color.type_color_pink, R.color.type_color_red};

    @SerializedName("user_id")
    private int userId;
    @SerializedName("user_name")
    private String userName;
    @SerializedName("gender")
    private String gender;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("country")
    private String country;
    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("avatar")
    private String avatar;
    @SerializedName("cover")
    private String cover;
    @SerializedName("email")
    private String email;
    @SerializedName("count_rate")
    private String countRate;
    @SerializedName("avg_rate")
    private float avgRate;
    @SerializedName("conversations")
    private List<Conversations> conversations;
    @SerializedName("reviews")
    private List<UserReview> userReview;
    /**
     * Total time chatted, in seconds.
     */
    @SerializedName("duration_chat")
    private int durationChat;
    @SerializedName("is_vip")
    private int isVip;
    @SerializedName("key_room")
    private int keyRoom;
    /**
     * Epoch seconds of the last reset or update of keyRoom.
     */
    @SerializedName("time_update_key")
    private int timeUpdateKey;

    /**
     * Id on the chat server; -1 means not there (no partner, or the partner left).
     */
    private int userIdSfs = -1;
    private long userIdClient;
    private int levelChat;
    private int ageRequest;
    private int genderRequest;
    private int memberRequest;
    private int typeColor = createTypeColor();

    public UserHelloLingo() {
    }

    public UserHelloLingo(int clientId, String name, int color) {
        this.userIdClient = clientId;
        this.userName = name;
        this.typeColor = color;
    }

    public UserHelloLingo(String name, String gender) {
        this.userName = name;
        this.gender = gender;
    }

    /**
     * A random TypeColor code, 1 to 7.
     */
    public static int createTypeColor() {
        return new Random().nextInt(TypeColor.RED) + TypeColor.BLUE;
    }

    /**
     * Google+ gender code: 1 is female, anything else male.
     */
    public static String getGenderFromInt(int gender) {
        return gender == 1 ? "female" : "male";
    }

    /**
     * Copies what the server sent onto this user; the access token is set by the callers and the
     * local-only fields are kept.
     */
    public void updateUserInfo(UserHelloLingo other) {
        userId = other.userId;
        userName = other.userName;
        gender = other.gender;
        birthday = other.birthday;
        country = other.country;
        avatar = other.avatar;
        cover = other.cover;
        email = other.email;
        countRate = other.countRate;
        avgRate = other.avgRate;
        conversations = other.conversations;
        userReview = other.userReview;
        durationChat = other.durationChat;
        isVip = other.isVip;
        keyRoom = other.keyRoom;
        timeUpdateKey = other.timeUpdateKey;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Never null or empty: "male" when unknown.
     */
    public String getGender() {
        return (gender == null || gender.equals("")) ? "male" : gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * "yyyy-MM-dd"
     */
    public String getBirthday() {
        return (birthday == null || birthday.equals("")) ? DEFAULT_BIRTHDAY : birthday;
    }

    public int getYearBirthday() {
        return Integer.parseInt(getBirthday().split("-")[0]);
    }

    /**
     * Changes only the year, e.g. 1990-07-15 with 2001 gives 2001-07-15.
     */
    public void setYearBirthday(int year) {
        birthday = year + getBirthday().substring(4);
    }

    public int getAge() {
        return Calendar.getInstance().get(Calendar.YEAR) - getYearBirthday();
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserIdSfs() {
        return userIdSfs;
    }

    public void setUserIdSfs(int userIdSfs) {
        this.userIdSfs = userIdSfs;
    }

    public long getUserIdClient() {
        return userIdClient;
    }

    public void setUserIdClient(long userIdClient) {
        this.userIdClient = userIdClient;
    }

    /**
     * Login name on the chat server: the server id as text.
     */
    public String getUserNameSFS() {
        return String.valueOf(userId);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Null or an address, never "".
     */
    public String getAvatar() {
        return (avatar == null || avatar.equals("")) ? null : avatar;
    }

    public String getCover() {
        return (cover == null || cover.equals("")) ? null : cover;
    }

    public String getEmail() {
        return email;
    }

    public String getCountRate() {
        return countRate;
    }

    public float getAvgRate() {
        return avgRate;
    }

    public List<Conversations> getConversations() {
        if (conversations == null) {
            conversations = new ArrayList<>();
        }
        return conversations;
    }

    public List<UserReview> getUserReview() {
        if (userReview == null) {
            userReview = new ArrayList<>();
        }
        return userReview;
    }

    public int getDurationChat() {
        return durationChat;
    }

    public int getLevelChat() {
        return levelChat;
    }

    public void setLevelChat(int levelChat) {
        this.levelChat = levelChat;
    }

    public int getAgeRequest() {
        return ageRequest;
    }

    public void setAgeRequest(int ageRequest) {
        this.ageRequest = ageRequest;
    }

    public int getGenderRequest() {
        return genderRequest;
    }

    public void setGenderRequest(int genderRequest) {
        this.genderRequest = genderRequest;
    }

    public int getMemberRequest() {
        return memberRequest;
    }

    public void setMemberRequest(int memberRequest) {
        this.memberRequest = memberRequest;
    }

    public boolean isVipUser() {
        return isVip == 1;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getKeyRoom() {
        return keyRoom;
    }

    public void setKeyRoom(int keyRoom) {
        this.keyRoom = keyRoom;
    }

    public void addKey() {
        keyRoom++;
    }

    public int getTimeUpdateKey() {
        return timeUpdateKey;
    }

    public void setTimeUpdateKey(int timeUpdateKey) {
        this.timeUpdateKey = timeUpdateKey;
    }

    public String getFirtLetterName() {
        return (userName == null || userName.length() == 0) ? "" : userName.substring(0, 1).toUpperCase();
    }

    /**
     * Round avatar background in this user's colour.
     */
    public int getBackgroundAvatar() {
        return AVATARS[indexColor()];
    }

    /**
     * Message bubble in this user's colour.
     */
    public Drawable getBackgroundDrawable(Context context) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(context.getResources().getColor(COLORS[indexColor()]));
        drawable.setCornerRadius(HUtil.dipToPixel(context, 10));
        return drawable;
    }

    /**
     * Position of typeColor in AVATARS and COLORS.
     */
    private int indexColor() {
        return typeColor - TypeColor.BLUE;
    }

    public String getMessageReviewPartner() {
        return "How was your conversation with " + userName + "? Please rate it.";
    }
}
