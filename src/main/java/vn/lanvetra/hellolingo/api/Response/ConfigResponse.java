/*
 * Holds the load_config reply: Gson fills the inherited OResponse fields and maps the JSON "data"
 * object onto the inner Data type.
 */
package vn.lanvetra.hellolingo.api.Response;

import com.google.gson.annotations.SerializedName;

public class ConfigResponse extends OResponse {

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Gson sets these fields by their serialized upper-case keys, and Data has no setters, so its
     * values come only from parsing.
     */
    public class Data {
        @SerializedName("CONFIG")
        private int config;
        @SerializedName("MEASSAGE_CONFIG")
        private String messageConfig;
        @SerializedName("LINK_UPDATE")
        private String linkUpdate;
        @SerializedName("TIME_UPDATE_KEY")
        private int timeUpdateKey;

        public int getConfig() {
            return config;
        }

        public String getLinkUpdate() {
            return linkUpdate;
        }

        public String getMessageConfig() {
            return messageConfig;
        }

        public int getTimeUpdateKey() {
            return timeUpdateKey;
        }
    }
}
