package vn.lanvetra.hellolingo.activity;

import android.os.Bundle;
import android.widget.ListView;

import retrofit.Callback;
import retrofit.Response;

import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.adapter.ReviewAdapter;
import vn.lanvetra.hellolingo.api.Response.ReviewResponse;
import vn.lanvetra.hellolingo.api.Services;

/**
 * Lists all reviews of the user whose server id is in the extra send_userid.
 */
public class ShowReviewActivity extends MyActivity {

    ListView lvReviews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_review);
        setToolbar("Reviews");

        lvReviews = (ListView) findViewById(R.id.lv_reviews);
        Services.getAllReviews(getIntent().getIntExtra("send_userid", 0), new Callback<ReviewResponse>() {
            @Override
            public void onResponse(Response<ReviewResponse> response) {
                if (response != null && response.body() != null && response.body().getErrorCode() == 0) {
                    lvReviews.setAdapter(new ReviewAdapter(ShowReviewActivity.this, response.body().getData()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }
}
