package vn.lanvetra.hellolingo.api.Response;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import vn.lanvetra.hellolingo.object.UserReview;

/**
 * Answer listing a user's reviews in data; never null.
 */
public class ReviewResponse extends OResponse {

    @SerializedName("data")
    private List<UserReview> data;

    public List<UserReview> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }
}
