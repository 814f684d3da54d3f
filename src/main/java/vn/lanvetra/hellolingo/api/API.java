/*
 * Declares the backend's HTTP endpoints as a Retrofit interface, with each path resolved against
 * the base URL that Services gives its Retrofit builder. Each method only describes a request and
 * returns an unexecuted Call, which Services obtains from retrofit.create and enqueues with the
 * caller's callback. GET methods send their arguments as query-string parameters. POST methods
 * marked FormUrlEncoded send theirs as form fields. Gson turns each JSON reply into the response
 * class named in the Call type. No credentials are declared here, so whether a request carries an
 * Authorization header depends only on the client Services built.
 */
package vn.lanvetra.hellolingo.api;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

import vn.lanvetra.hellolingo.api.Response.ConfigResponse;
import vn.lanvetra.hellolingo.api.Response.HellolingoResponse;
import vn.lanvetra.hellolingo.api.Response.OResponse;
import vn.lanvetra.hellolingo.api.Response.ReviewResponse;
import vn.lanvetra.hellolingo.api.Response.UserOnlineResponse;

/**
 * Retrofit generates the implementation at runtime, so adding an endpoint means adding an
 * annotated method here and a wrapper in Services. Interface methods are implicitly public, so
 * rateConversition, which lacks the modifier, is as reachable as the others.
 */
public interface API {

    /*
        get config
    */
    @GET("load_config")
    public Call<ConfigResponse> loadConfig(@Query("version_code") String versionCode);

    /*
        login as anonymous new
    */
    @FormUrlEncoded
    @POST("login_as_anonymous_new")
    public Call<HellolingoResponse> login_as_anonymous_new(@Field("package_name") String packageName,
                                                           @Field("user_id") int currentUserId);

    /*
        update profile
    */
    @FormUrlEncoded
    @POST("update_profile")
    public Call<HellolingoResponse> updateProfile(@Field("user_name") String userName,
                                                  @Field("gender") String gender,
                                                  @Field("birthday") String birthday,
                                                  @Field("country") String country);

    /*
        login with google
    */
    @FormUrlEncoded
    @POST("connect_with_google")
    public Call<HellolingoResponse> connectWithGoogle(@Field("google_id") String googleId,
                                                      @Field("tp_access_token") String tpAccessToken,
                                                      @Field("user_id") String userId,
                                                      @Field("birthday") String birthday,
                                                      @Field("gender") String gender,
                                                      @Field("package_name") String packageName);

    /*
        check in app
    */
    @GET("check_inapp")
    public Call<OResponse> checkInApp(@Query("product_id") String productID,
                                      @Query("purchase_token") String purchaseToken,
                                      @Query("package_name") String packageName);

    /*
        rate conversition
    */
    @GET("review_conversation")
    Call<OResponse> rateConversition(@Query("friend_id") String friendID,
                                     @Query("rate") int rate,
                                     @Query("comment") String comment);

    /*
        get user friend profile
    */
    @GET("user_friend_profile")
    public Call<HellolingoResponse> getProfileUser(@Query("friend_id") int userID);

    /*
        get all review
    */
    @GET("get_all_review")
    public Call<ReviewResponse> getAllReviews(@Query("user_id") int userID);

    /*
        get reward video
    */
    @GET("reward_video")
    public Call<OResponse> rewardVideo();

    /*
        get all user online
    */
    @GET("get_user_online")
    public Call<UserOnlineResponse> getUserOnline();
}
