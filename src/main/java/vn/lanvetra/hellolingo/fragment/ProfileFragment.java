/*
 * Shows one user's profile: name, email, birthday, gender, country, avatar and cover, rating and
 * reviews, a medal level from total chat time, and a line chart of chat time over the last seven
 * days. onCreateView reads the user object and a friend flag from the arguments and builds a
 * Google sign-in client. initView then wires the views and updateViewProfile fills them from
 * userProfile. For the chart, setDataChart turns the conversations into a seven-slot array with
 * today at index 0, getMaxChart sets the y range from it, and drawChartLast7Day plots the slots
 * oldest first. On the user's own profile the Google button starts sign-in; a successful result
 * goes to the server, and the returned user info is saved locally and in the shared singleton.
 */
package vn.lanvetra.hellolingo.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.gson.Gson;
import com.rey.material.app.Dialog;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import retrofit.Callback;
import retrofit.Response;

import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.activity.ShowReviewActivity;
import vn.lanvetra.hellolingo.activity.UpdateProfileActivity;
import vn.lanvetra.hellolingo.adapter.ReviewAdapter;
import vn.lanvetra.hellolingo.api.Response.HellolingoResponse;
import vn.lanvetra.hellolingo.api.Services;
import vn.lanvetra.hellolingo.customView.CircleTransform;
import vn.lanvetra.hellolingo.customView.CircularProgressBar;
import vn.lanvetra.hellolingo.customView.CustomListView;
import vn.lanvetra.hellolingo.database.HandleDataProfileLocal;
import vn.lanvetra.hellolingo.object.Conversations;
import vn.lanvetra.hellolingo.object.UserHelloLingo;
import vn.lanvetra.hellolingo.object.UserReview;
import vn.lanvetra.hellolingo.other.HUtil;
import vn.lanvetra.hellolingo.other.ListCountry;
import vn.lanvetra.hellolingo.other.Log;
import vn.lanvetra.hellolingo.other.ShowDialogProgress;
import vn.lanvetra.hellolingo.other.Singleton;
import vn.lanvetra.reviewlibrary.Review;

public class ProfileFragment extends Fragment implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {
    /**
     * Request code for the Google sign-in activity; onActivityResult sends results with this code
     * to handleSignInResult, while 133 belongs to the profile editor.
     */
    private static final int RC_SIGN_IN = 1;
    /**
     * Managed by the host activity from onCreateView until stopAutoManage in onDestroyView; used
     * both for the sign-in intent and to read the Plus person after sign-in.
     */
    private GoogleApiClient mGoogleApiClient;
    private View btnLoginWithGoogle;

    private TextView tvUserName, txt_email, tvUserBirthday, tvUserCountry, txt_totalrating, tvUserGender, tvShowReview;
    private CustomListView lv_showreview;
    private View listUserReview;
    private ImageView ivAvatar, ivCover, ivEditInfo, ivAchievement;
    /**
     * Source of every displayed value; read from the arguments in onCreateView before any view is
     * filled.
     */
    private UserHelloLingo userProfile;
    private LineChartView chartLast7Date;
    private LineChartData lineData;
    private CircularProgressBar circularProgressBar;
    private TextView tvMessageProgress;
    private RatingBar customRatingBar;

    private List<Conversations> myConversationses;

    private List<UserReview> myReviews;
    private ReviewAdapter myReviewAdapter;

    /**
     * Static, so all instances of this fragment share one array; setDataChart refills every slot
     * with an "MM/dd" label before each chart draw, index 0 being today.
     */
    public static final String[] datesChatWithPartner = new String[7];
    /**
     * Per-day chat values filled by setDataChart, index 0 today and 6 six days ago; each is the
     * day's duration divided by 60, or 0 for a day with no conversation.
     */
    private int[] listCountTimeChatWithPartner = new int[datesChatWithPartner.length];  // timechat with partner
    /**
     * Top of the chart's y range, set by getMaxChart to the largest daily value plus 10.
     */
    private int maxChart = 0;
    /**
     * Conversation duration keyed by its start-date string, rebuilt by setDataConversation on each
     * chart fill.
     */
    private HashMap<String, Integer> myHashMap;
    private Dialog.Builder builder = null;
    private HandleDataProfileLocal handleDataProfileLocal;

    /**
     * Read from the arguments; true hides the Google button and the edit icon, so only the review
     * link stays clickable.
     */
    boolean isFriendProfileActivity = false;

    public ProfileFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        // Asks for an ID token issued for the server client id from resources, so that
        // loginWithGoogle can pass the token to the backend along with email, id and profile.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(
                        getActivity().getResources().getString(R.string.server_google_id)
                ).requestEmail()
                .requestId()
                .requestProfile()
                .build();
        // enableAutoManage ties connect and disconnect to the activity's lifecycle and reports
        // connection failures to onConnectionFailed in this class.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .build();

        // Both argument keys must be supplied by whoever creates the fragment; with no arguments
        // bundle these calls throw. A missing boolean reads as false, which means the user's own
        // profile.
        userProfile = (UserHelloLingo) getArguments().getSerializable("send_user_from_activity");

        isFriendProfileActivity = getArguments().getBoolean("Activity_Profile_Friend");

        handleDataProfileLocal = new HandleDataProfileLocal(getActivity());

        // Views must be looked up before updateViewProfile writes into them.
        initView(rootView);
        updateViewProfile();

        return rootView;
    }


    public void initView(View rootView) {
        tvUserName = (TextView) rootView.findViewById(R.id.txt_name);
        ivCover = (ImageView) rootView.findViewById(R.id.img_cover);
        txt_email = (TextView) rootView.findViewById(R.id.txt_email);
        ivAvatar = (ImageView) rootView.findViewById(R.id.iv_image);
        ivEditInfo = (ImageView) rootView.findViewById(R.id.iv_edit_info);
        tvUserBirthday = (TextView) rootView.findViewById(R.id.txt_birthday);
        tvUserGender = (TextView) rootView.findViewById(R.id.txt_gender);
        tvUserCountry = (TextView) rootView.findViewById(R.id.txt_country);
        txt_totalrating = (TextView) rootView.findViewById(R.id.txt_totalrate);
        lv_showreview = (CustomListView) rootView.findViewById(R.id.lv_showreview);
        tvShowReview = (TextView) rootView.findViewById(R.id.txt_show_review);

        listUserReview = rootView.findViewById(R.id.list_review);
        lv_showreview.setExpanded(true);

        chartLast7Date = (LineChartView) rootView.findViewById(R.id.chart_last_using);
        tvMessageProgress = (TextView) rootView.findViewById(R.id.tv_message_progress);
        customRatingBar = (RatingBar) rootView.findViewById(R.id.customRatingBar);
        // Layer 2 of the rating bar's progress drawable holds the filled stars, tinted primary;
        // layer 0 holds the background stars, tinted dark. The cast requires the bar's progress
        // drawable to be a LayerDrawable.
        LayerDrawable stars = (LayerDrawable) customRatingBar.getProgressDrawable();
        stars.getDrawable(2).setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP);
        stars.getDrawable(0).setColorFilter(getResources().getColor(R.color.colorBackDark1), PorterDuff.Mode.SRC_ATOP);
        circularProgressBar = (CircularProgressBar) rootView.findViewById(R.id.circularProgress);
        circularProgressBar.setProgressColor(getActivity().getResources().getColor(R.color.colorPrimary));
        circularProgressBar.setProgressWidth(HUtil.dipToPixel(getActivity(), 8));
        circularProgressBar.setColorBg(getActivity().getResources().getColor(R.color.colorTextName));
        circularProgressBar.setTextColor(getActivity().getResources().getColor(R.color.colorPrimary));

        ivAchievement = (ImageView) rootView.findViewById(R.id.img_medal);
        btnLoginWithGoogle = rootView.findViewById(R.id.login_google);

        setPositionViewAvatar(rootView);

        if (isFriendProfileActivity) {
            btnLoginWithGoogle.setVisibility(View.GONE);
            ivEditInfo.setVisibility(View.GONE);
        } else {
            // A saved Google id means the account is already linked, so the button is hidden even
            // on the user's own profile.
            if (handleDataProfileLocal.getGoogleID() != null) btnLoginWithGoogle.setVisibility(View.GONE);
            tvUserName.setOnClickListener(this);
            tvUserBirthday.setOnClickListener(this);
            tvUserGender.setOnClickListener(this);
            tvUserCountry.setOnClickListener(this);
            btnLoginWithGoogle.setOnClickListener(this);
            ivEditInfo.setOnClickListener(this);
        }
        // The review link is active on both own and friend profiles.
        tvShowReview.setOnClickListener(this);

    }

    // Places the avatar block relative to the cover, scaled from a 720px-wide design
    public void setPositionViewAvatar(View rootView) {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        // Example: on a 1440px-wide screen marginWidth = 1440*35/720 = 70 and marginHeight =
        // 1440*331/720 = 662 minus 35dp converted to pixels; integer division truncates. The cast
        // below requires the avatar block's parent to be a RelativeLayout.
        int marginWidth = width * 35 / 720;
        int marginHeight = (width * 331 / 720) - HUtil.dipToPixel(getActivity(), 35);

        LinearLayout viewAvatar = (LinearLayout) rootView.findViewById(R.id.view_avatar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewAvatar.getLayoutParams();
        layoutParams.setMargins(marginWidth, marginHeight, 0, 0);
        viewAvatar.setLayoutParams(layoutParams);
    }


    private void showAllReviewUser() {
        Intent myIntent = new Intent(getActivity(), ShowReviewActivity.class);
        // ShowReviewActivity receives only the user id, under the key "send_userid".
        myIntent.putExtra("send_userid", userProfile.getUserId());
        startActivity(myIntent);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id: the three cases start Google sign-in, open profile editing and
        // show the full review list.
        switch (view.getId()) {
            case R.id.login_google: {
                connectWithGoogle();
                break;
            }
            case R.id.iv_edit_info: {
                startActivityUpdateInfoUser();
                break;
            }
            case R.id.txt_show_review: {
                showAllReviewUser();
                break;
            }
        }
    }

    private void startActivityUpdateInfoUser() {
        Intent intent = new Intent(getActivity(), UpdateProfileActivity.class);
        // 133 is matched in onActivityResult, which then repaints only the basic fields through
        // updateInfoProfile.
        startActivityForResult(intent, 133);
    }

    /**
     * Repaints avatar, cover, name, email, birthday, gender and country from userProfile; it does
     * not reload userProfile, so it shows whatever that object currently holds.
     */
    public void updateInfoProfile() {
        Picasso.with(getActivity()).load(userProfile.getAvatar()).placeholder(R.drawable.user)
                .transform(new CircleTransform()).into(ivAvatar);
        Picasso.with(getActivity()).load(userProfile.getCover()).placeholder(R.drawable.cover).into(ivCover);
        tvUserName.setText(userProfile.getUserName());
        txt_email.setText(userProfile.getEmail());
        tvUserBirthday.setText(userProfile.getBirthday());

        // Capitalises the first letter, so "female" becomes "Female"; the gender must be non-null
        // and at least one character long, or substring throws.
        String userGender = userProfile.getGender().substring(0, 1).toUpperCase() + userProfile.getGender().substring(1);
        tvUserGender.setText(userGender);

        // An empty country is replaced with the device locale's country code and stored back into
        // userProfile; a null country goes to the name lookup unchanged.
        if (userProfile.getCountry() != null && userProfile.getCountry().equals("")) {
            userProfile.setCountry(getActivity().getResources().getConfiguration().locale.getCountry());
        }
        tvUserCountry.setText(ListCountry.getCountryNameFromCode(userProfile.getCountry()));
    }

    /**
     * Order matters: setDataChart must run before getMaxChart, which reads the array it fills, and
     * both before drawChartLast7Day, which takes the resulting maxChart.
     */
    private void updateViewProfile() {
        updateInfoProfile();
        txt_totalrating.setText(userProfile.getCountRate());
        customRatingBar.setRating(userProfile.getAvgRate());
        myConversationses = userProfile.getConversations();
        myReviews = userProfile.getUserReview();
        handleMedal();

        // init list user review
        if (myReviews.size() > 0) {
            listUserReview.setVisibility(View.VISIBLE);
            myReviewAdapter = new ReviewAdapter(getActivity(), myReviews);
            lv_showreview.setAdapter(myReviewAdapter);
        } else {
            listUserReview.setVisibility(View.GONE);
        }
        setDataChart();
        getMaxChart();

        drawChartLast7Day(maxChart); // to draw 7-day chart
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleMedal() {
        // Example: a duration of 9000 gives 150, which falls in the second branch with progress
        // 150*100/600 = 25. Below 100 the value itself serves as the percentage, and from 60000
        // upward the bar is full and the message is hidden.
        int timeChatWithPartner = userProfile.getDurationChat() / 60;
        if (timeChatWithPartner < 100) {
            ivAchievement.setImageResource(R.drawable.basicmedal);
            circularProgressBar.setProgress(timeChatWithPartner);
            tvMessageProgress.setText(R.string.level_1);
        } else if (timeChatWithPartner < 600) {
            ivAchievement.setImageResource(R.drawable.brass);
            int progress = timeChatWithPartner * 100 / 600;
            circularProgressBar.setProgress(progress);
            tvMessageProgress.setText("10 hours");
        } else if (timeChatWithPartner < 6000) {
            ivAchievement.setImageResource(R.drawable.silver);
            int progress = timeChatWithPartner * 100 / 6000;
            circularProgressBar.setProgress(progress);
            tvMessageProgress.setText("100 hours");
        } else if (timeChatWithPartner < 60000) {
            ivAchievement.setImageResource(R.drawable.silver);
            int progress = timeChatWithPartner * 100 / 60000;
            circularProgressBar.setProgress(progress);
            tvMessageProgress.setText("1000 hours");
        } else {
            ivAchievement.setImageResource(R.drawable.gold);
            circularProgressBar.setProgress(100);
            tvMessageProgress.setVisibility(View.GONE);
        }
    }

    private void drawChartLast7Day(int max) {
        int numValues = 7;

        List<AxisValue> axisValues = new ArrayList<AxisValue>();
        List<PointValue> values = new ArrayList<PointValue>();
        List<Line> lines = new ArrayList<Line>();
        for (int i = 0; i < numValues; i++) {
            // Reading slot 6-i puts the oldest day at x=0 and today at x=6, so the chart runs left
            // to right in time.
            values.add(new PointValue(i, listCountTimeChatWithPartner[6 - i]));
            axisValues.add(new AxisValue(i).setLabel(datesChatWithPartner[6 - i]));
        }

        Line line = new Line(values);
        line.setColor(getResources().getColor(R.color.colorPrimary)).setCubic(true);
        line.setHasLabelsOnlyForSelected(true);
        line.setHasLabels(true);
        // This later setCubic(false) overrides the cubic flag set above, so the segments are drawn
        // straight.
        line.setCubic(false);

        lines.add(line);

        lineData = new LineChartData(lines);
        lineData.setAxisXBottom(new Axis(axisValues).setHasLines(true));
        lineData.setAxisYLeft(new Axis().setHasLines(true).setMaxLabelChars(3));

        chartLast7Date.setLineChartData(lineData);

        chartLast7Date.setZoomEnabled(false);
        // With automatic viewport calculation off, the fixed viewport set below, not the data
        // bounds, decides the visible range.
        chartLast7Date.setViewportCalculationEnabled(false);

        // And set initial max viewport and current viewport- remember to set viewports after data.
        Viewport v = new Viewport(0, max, 6, 0); // Viewport(left, top, right, bottom)
        // Example: max 22 shows y from 0 to 22 and x from 0 to 6, one unit per day.
        chartLast7Date.setMaximumViewport(v);
        chartLast7Date.setCurrentViewport(v);
    }

    private void setDataConversation() {
        // Where several conversations share a start date, only the last one's duration is kept,
        // because put replaces the earlier value. A start string matches a chart day only if it
        // has the exact "yyyy-MM-dd" form built in setDataChart.
        myHashMap = new HashMap<>();
        for (int i = 0; i < myConversationses.size(); i++) {
            myHashMap.put(myConversationses.get(i).getDateStart(), myConversationses.get(i).getDuration());
        }
    }

    private void setDataChart() {
        setDataConversation();
        // Uses the same pattern as the conversation start dates, so the formatted day can be
        // looked up in myHashMap.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(new Date());
        for (int i = 0; i < 7; i++) {
            // cal is reset to the current time at the end of each pass, so adding -i always steps
            // i days back from today rather than accumulating the offsets.
            cal.add(Calendar.DATE, -i);
            Date daysBeforeDate = cal.getTime();
            String time = timeFormat.format(daysBeforeDate);

            // A day with no entry charts as 0; otherwise the duration is divided by 60 with
            // integer division, so 150 becomes 2.
            if (myHashMap.get(time) == null) {
                listCountTimeChatWithPartner[i] = 0;
            } else
                listCountTimeChatWithPartner[i] = myHashMap.get(time) / 60;

            // Drops the "yyyy-" prefix and swaps dashes for slashes, leaving an "MM/dd" axis
            // label.
            datesChatWithPartner[i] = time.substring(5).replace("-", "/");

            cal = GregorianCalendar.getInstance();
        }
    }

    /**
     * Example: daily values {0, 3, 12, 0, 5, 0, 1} give a max of 12 and maxChart 22; with no chat
     * at all it is 10, so the y axis never has zero height.
     */
    private void getMaxChart() {
        int max = listCountTimeChatWithPartner[0];
        for (int i = 0; i < listCountTimeChatWithPartner.length; i++) {
            if (max < listCountTimeChatWithPartner[i]) {
                max = listCountTimeChatWithPartner[i];
            }
        }
        maxChart = max + 10;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked: for sign-in the GoogleSignInResult itself says whether it
        // succeeded, and for 133 the basic fields are repainted whatever the editor returned.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else if (requestCode == 133) {
            updateInfoProfile();
        }
    }

    private void connectWithGoogle() {
        // Opens Google's account picker; its outcome comes back through onActivityResult with
        // RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // Reads the Plus profile through the same client to get the birthday and gender, which
            // are sent to the server along with the account id and ID token.
            Person person = Plus.PeopleApi.
                    getCurrentPerson(mGoogleApiClient);
            String birthday = person.getBirthday();
            String gender = UserHelloLingo.getGenderFromInt(person.getGender());
            loginWithGoogle(acct.getId(), acct.getIdToken(), birthday, gender);
        } else {
            Toast.makeText(getActivity(), R.string.error_login_with_google, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(getActivity(), R.string.error_login_with_google, Toast.LENGTH_SHORT).show();
    }

    private void loginWithGoogle(String googleID, String tpAccessToken, String birthday, String gender) {
        // The progress dialog shown here is dismissed in both callbacks, whether the call
        // succeeds, returns a non-zero error code or has an empty body.
        ShowDialogProgress.show(getActivity());
        // The current user's id from the shared singleton tells the server which user to link this
        // Google account to.
        int userID = Singleton.getInstance().getMyUser().getUserId();
        String packageName = getActivity().getPackageName();

        Log.show("tpAccessToken: " + tpAccessToken);
        Log.show("googleID" + googleID);

        Services.connectWithGoogle(googleID, tpAccessToken, userID, birthday, gender, packageName, new Callback<HellolingoResponse>() {
            @Override
            public void onResponse(Response<HellolingoResponse> response) {
                if (response != null) {
                    if (response.body() != null) {
                        int statusCode = response.body().getErrorCode();
                        // Error code 0 is the only success path; any other code, or a null body,
                        // leaves local and singleton data untouched.
                        if (statusCode == 0) {
                            Gson gs = new Gson();
                            String jsonUserProfile = gs.toJson(response.body().getData().getUserInfo());
                            // Stores the returned user info locally as JSON, then copies the same
                            // info and its access token into the singleton's user.
                            handleDataProfileLocal.saveProfile(jsonUserProfile);
                            // The account may belong to another user: the next launch logs in as him.
                            handleDataProfileLocal.saveUserID(response.body().getData().getUserInfo().getUserId());
                            Singleton.getInstance().getMyUser().updateUserInfo(response.body().getData().getUserInfo());
                            Singleton.getInstance().getMyUser().setAccessToken(response.body().getData().getUserInfo().getAccessToken());

                            // Saving the Google id here is what makes initView hide the Google
                            // button when the profile is shown again.
                            handleDataProfileLocal.saveGoogleID(googleID);
                            handleDataProfileLocal.saveTpAccessToken(tpAccessToken);

                            btnLoginWithGoogle.setVisibility(View.GONE); // hide the Google login button
                            // Redraws the whole profile, including the chart and reviews, from
                            // userProfile. That object is not replaced with the server data here.
                            // A screen the user has left is not redrawn.
                            if (isAdded()) updateViewProfile();

                            Review.instance.doActionPositive();
                        }
                    }
                }
                ShowDialogProgress.dimiss();
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                ShowDialogProgress.dimiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The next view builds its own auto-managed client, and an activity manages one at a time.
        mGoogleApiClient.stopAutoManage(getActivity());
    }

    /**
     * True when the active network is connected or still connecting; false when there is no active
     * network.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
