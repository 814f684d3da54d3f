/*
 * Builds Retrofit clients for the API interface and wraps each endpoint in a static method that
 * creates a service, builds the Call and enqueues it, so the callback receives the parsed reply or
 * the failure. One static builder, holding the base URL and the Gson converter, is shared by every
 * factory method. There are three factories: one without credentials, one that adds HTTP basic
 * auth from given credentials, and one that takes those credentials from the user held by
 * Singleton. Each endpoint wrapper picks one of these, so the choice of factory decides whether
 * that call is authenticated.
 */
package vn.lanvetra.hellolingo.api;

import android.util.Base64;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

import vn.lanvetra.hellolingo.api.Response.ConfigResponse;
import vn.lanvetra.hellolingo.api.Response.HellolingoResponse;
import vn.lanvetra.hellolingo.api.Response.OResponse;
import vn.lanvetra.hellolingo.api.Response.ReviewResponse;
import vn.lanvetra.hellolingo.api.Response.UserOnlineResponse;
import vn.lanvetra.hellolingo.other.Log;
import vn.lanvetra.hellolingo.other.Singleton;

/**
 * Every method is static, and each call builds a fresh OkHttpClient and Retrofit instance.
 */
public class Services {

    // The setting hellolingo.api.url points the app at another backend, e.g. a stand-in on this machine.
    private static final String URL = System.getProperty("hellolingo.api.url", "https://api.chatcourse.example/");

    /**
     * The base URL is read once, from the hellolingo.api.url system property or the default host,
     * when the class loads; changing the property later has no effect.
     */
    private static Retrofit.Builder builder =
            new Retrofit.Builder()
                    .baseUrl(URL)
                    .addConverterFactory(GsonConverterFactory.create());

    //Everywere not has Authentication
    public static <S> S createService(
            Class<S> serviceClass) {

        // A plain client adds no interceptor, so requests made through it carry no Authorization
        // header.
        OkHttpClient httpClient = new OkHttpClient();
        Retrofit retrofit = builder.client(httpClient).build();
        return retrofit.create(serviceClass);
    }

    //Adds basic authentication when a username and a non-empty password are given
    public static <S> S createService(
            Class<S> serviceClass, String username, String password) {


        // Release builds must point at the production host
        if (!Log.isDebug) {
            // Only this overload checks the host: in non-debug builds it throws before any request
            // if the URL lacks the production host, which also stops every call made through
            // createServiceWithAuthentication.
            if (!URL.contains("api.chatcourse.example"))
                throw new RuntimeException("Change Host server to chatcourse.");
        }

        Log.show("Username: " + username);

        OkHttpClient httpClient = new OkHttpClient();

        // The header is added only when both values are non-null and the password is non-empty;
        // otherwise requests go out without credentials. An empty username still passes.
        if ((username != null) && (password != null) && (!password.equals(""))) {

            String authorizationString = username + ":" + password;
            // For username "42" and password "abc", the header is "Basic " plus the Base64 of
            // "42:abc". NO_WRAP keeps the encoding free of line breaks, which a header value
            // cannot contain.
            final String basic = "Basic " + Base64.encodeToString(authorizationString.getBytes(), Base64.NO_WRAP);

            // Clearing first leaves this interceptor as the only one on the client.
            httpClient.interceptors().clear();
            httpClient.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {

                    Request original = chain.request();
                    // header() replaces any existing value, so every request gets exactly one
                    // Authorization and one Accept header.
                    Request.Builder requestBuilder = original.newBuilder()
                            .header("Authorization", basic)
                            .header("Accept", "application/json");
                    // The method and body are carried over, so POST form fields reach the server
                    // unchanged.
                    requestBuilder.method(original.method(), original.body());
                    Request request = requestBuilder.build();
                    return chain.proceed(request);
                }
            });

        }
        // The shared builder is given this call's client immediately before build, so the Retrofit
        // built here uses the client just configured.
        Retrofit retrofit = builder.client(httpClient).build();
        return retrofit.create(serviceClass);
    }

    //When user has Authentication
    public static <S> S createServiceWithAuthentication(
            Class<S> serviceClass) {
        // Reads the current user from Singleton, so that user must be set before any authenticated
        // call. The user id becomes the decimal username, for example 7 becomes "7".
        String username = String.valueOf(Singleton.getInstance().getMyUser().getUserId());
        // If the stored access token is null or empty, the check in createService skips the header
        // and the request is sent unauthenticated.
        String password = Singleton.getInstance().getMyUser().getAccessToken();
        return createService(serviceClass, username, password);
    }

    /*
     * check config
     */
    public static void loadConfig(Callback<ConfigResponse> callback) {
        API service = Services.createService(API.class);
        // Sends the fixed string "16" as version_code, through the client without credentials.
        Call<ConfigResponse> call = service.loadConfig(String.valueOf(16));
        call.enqueue(callback);
    }

    /*
     * login as anonymous
     */
    public static void loginAsAnonymousNew(String deviceID, String authKey, String packageName, int currentUserId,
                                           Callback<HellolingoResponse> callback) {
        // Authenticates with the device ID and auth key passed in, not with the stored user,
        // because this request is what logs the user in.
        API service = Services.createService(API.class, deviceID, authKey);
        Call<HellolingoResponse> call = service.login_as_anonymous_new(packageName, currentUserId);
        call.enqueue(callback);
    }

    /*
     * update profile user
     */
    public static void updateProfile(String userName, String gender, String birthday,
                                     String country,
                                     Callback<HellolingoResponse> callback) {
        API service = Services.createServiceWithAuthentication(API.class);
        Call<HellolingoResponse> call = service.updateProfile(userName, gender, birthday, country);
        call.enqueue(callback);
    }


    /*
     * login with google
     */
    public static void connectWithGoogle(String googleID, String tpAccessToken, int currentUserId,
                                         String birthday, String gender, String packageName,
                                         Callback<HellolingoResponse> callback) {
        // Sent without credentials; the int user id is sent as its decimal string.
        API service = Services.createService(API.class);
        Call<HellolingoResponse> call = service.connectWithGoogle(googleID, tpAccessToken, String.valueOf(currentUserId), birthday, gender, packageName);
        call.enqueue(callback);
    }


    /*
     * Check in app
     */

    public static void checkInApp(String productID, String purchaseToken, String packageName,
                                  Callback<OResponse> callback) {
        // Every wrapper from here down uses the stored user's credentials and so needs that user
        // to be set.
        API service = Services.createServiceWithAuthentication(API.class);
        Call<OResponse> call = service.checkInApp(productID, purchaseToken, packageName);
        call.enqueue(callback);
    }

    /*
     * Review conversation
     */
    public static void reviewConversation(String friendID, int numStar, String description,
                                          Callback<OResponse> callback) {
        API service = Services.createServiceWithAuthentication(API.class);
        Call<OResponse> call = service.rateConversition(friendID, numStar, description);
        call.enqueue(callback);
    }

    /*
     * get User Friend Profile
     */
    public static void getUserFriendProfile(int friendID, Callback<HellolingoResponse> callback) {
        API service = Services.createServiceWithAuthentication(API.class);
        Call<HellolingoResponse> call = service.getProfileUser(friendID);
        call.enqueue(callback);
    }

    /*
     * get all reviews
     */
    public static void getAllReviews(int userID, Callback<ReviewResponse> callback) {
        API service = Services.createServiceWithAuthentication(API.class);
        Call<ReviewResponse> call = service.getAllReviews(userID);
        call.enqueue(callback);
    }

    /*
     * get reward video
     */
    public static void rewardVideo(Callback<OResponse> callback) {
        API service = Services.createServiceWithAuthentication(API.class);
        Call<OResponse> call = service.rewardVideo();
        call.enqueue(callback);
    }

    /*
    * get all user online
    */
    public static void getUserOnline(Callback<UserOnlineResponse> callback) {
        API service = Services.createServiceWithAuthentication(API.class);
        Call<UserOnlineResponse> call = service.getUserOnline();
        call.enqueue(callback);
    }
}
