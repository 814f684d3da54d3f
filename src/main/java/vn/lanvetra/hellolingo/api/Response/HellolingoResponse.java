package vn.lanvetra.hellolingo.api.Response;

import com.google.gson.annotations.SerializedName;

import vn.lanvetra.hellolingo.object.UserHelloLingo;

/**
 * Answer that carries a user: data.user_info.
 */
public class HellolingoResponse extends OResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public class Data {
        @SerializedName("user_info")
        private UserHelloLingo userInfo;

        public UserHelloLingo getUserInfo() {
            return userInfo;
        }
    }
}
