package vn.lanvetra.hellolingo.api.Response;

import com.google.gson.annotations.SerializedName;

/**
 * Fields every server answer carries; error code 0 means success.
 */
public class OResponse {

    @SerializedName("error_code")
    private int errorCode;
    @SerializedName("message")
    private String message;

    public int getErrorCode() {
        return errorCode;
    }

    public String getMessage() {
        return message;
    }
}
