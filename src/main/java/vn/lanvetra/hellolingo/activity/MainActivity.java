/*
 * The launcher. Loads the kept profile into Singleton, logs in as anonymous and then shows the
 * tabs: rooms, history and my profile. It also checks the server's config, plays the intro over
 * the screen and wires the rate-app library and the billing helper.
 */
package vn.lanvetra.hellolingo.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.Response;

import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.api.Response.ConfigResponse;
import vn.lanvetra.hellolingo.api.Response.HellolingoResponse;
import vn.lanvetra.hellolingo.api.Services;
import vn.lanvetra.hellolingo.database.HandleDataProfileLocal;
import vn.lanvetra.hellolingo.fragment.HelloLingoFragment;
import vn.lanvetra.hellolingo.fragment.HistoryFragment;
import vn.lanvetra.hellolingo.fragment.ProfileFragment;
import vn.lanvetra.hellolingo.gif.GifMovieView;
import vn.lanvetra.hellolingo.object.UserHelloLingo;
import vn.lanvetra.hellolingo.other.HUtil;
import vn.lanvetra.hellolingo.other.Singleton;
import vn.lanvetra.hellolingo.util.IabHelper;
import vn.lanvetra.reviewlibrary.Review;

public class MainActivity extends MyActivity {

    TextView tvMessage;
    View viewTabs, containerRooms, containerTab;
    GifMovieView gifIntro;
    HandleDataProfileLocal handleDataProfileLocal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.main_toolbar));

        tvMessage = (TextView) findViewById(R.id.main_tv_message);
        viewTabs = findViewById(R.id.main_tabs);
        containerRooms = findViewById(R.id.main_container_rooms);
        containerTab = findViewById(R.id.main_container_tab);
        findViewById(R.id.main_tab_rooms).setOnClickListener(onClickTab);
        findViewById(R.id.main_tab_history).setOnClickListener(onClickTab);
        findViewById(R.id.main_tab_profile).setOnClickListener(onClickTab);

        HUtil.mHelper = new IabHelper(this);
        Review.instance.initReview(this);

        // The intro plays over the screen while the login runs; a GIF that cannot be decoded
        // would never finish, so it is taken away at once.
        gifIntro = (GifMovieView) findViewById(R.id.main_gif_intro);
        if (!gifIntro.setGIFResource(R.raw.intro_placeholder, new GifMovieView.FinishAnimation() {
            @Override
            public void onFinish() {
                gifIntro.setVisibility(View.GONE);
            }
        })) {
            gifIntro.setVisibility(View.GONE);
        }

        handleDataProfileLocal = new HandleDataProfileLocal(this);
        String profile = handleDataProfileLocal.getProfile();
        if (profile != null) {
            Singleton.getInstance().setMyUser(new Gson().fromJson(profile, UserHelloLingo.class));
        }
        loginAsAnonymous(profile != null ? Singleton.getInstance().getMyUser().getAccessToken() : null);
        loadConfig();
    }

    private void loginAsAnonymous(String authKey) {
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Services.loginAsAnonymousNew(deviceId, authKey, getPackageName(), handleDataProfileLocal.getUserID(), new Callback<HellolingoResponse>() {
            @Override
            public void onResponse(Response<HellolingoResponse> response) {
                HellolingoResponse body = response.body();
                if (body == null) {
                    tvMessage.setText(R.string.main_error_server);
                } else if (body.getErrorCode() != 0) {
                    tvMessage.setText(body.getMessage());
                } else {
                    UserHelloLingo user = body.getData().getUserInfo();
                    handleDataProfileLocal.saveUserID(user.getUserId());
                    handleDataProfileLocal.saveProfile(new Gson().toJson(user));
                    Singleton.getInstance().setMyUser(user);
                    tvMessage.setVisibility(View.GONE);
                    viewTabs.setVisibility(View.VISIBLE);
                    getSupportFragmentManager().beginTransaction().add(R.id.main_container_rooms, new HelloLingoFragment()).commitAllowingStateLoss();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                tvMessage.setText(R.string.main_error_network);
            }
        });
    }

    private void loadConfig() {
        Services.loadConfig(new Callback<ConfigResponse>() {
            @Override
            public void onResponse(Response<ConfigResponse> response) {
                if (response.body() != null && response.body().getData() != null && response.body().getData().getConfig() == 1) {
                    showDialogConfig(response.body().getData().getMessageConfig(), response.body().getData().getLinkUpdate());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void showDialogConfig(String message, final String link) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.main_button_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
        builder.setNegativeButton(R.string.main_button_later, null);
        builder.show();
    }

    /**
     * The rooms fragment is added once and kept, since its poll runs for its whole life. History
     * and profile are made anew each time they are shown, so they read the current data.
     */
    View.OnClickListener onClickTab = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Fragment fragment = null;
            if (v.getId() == R.id.main_tab_history) {
                fragment = new HistoryFragment();
            } else if (v.getId() == R.id.main_tab_profile) {
                fragment = new ProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("send_user_from_activity", Singleton.getInstance().getMyUser());
                bundle.putBoolean("Activity_Profile_Friend", false);
                fragment.setArguments(bundle);
            }
            containerRooms.setVisibility(fragment == null ? View.VISIBLE : View.GONE);
            containerTab.setVisibility(fragment == null ? View.GONE : View.VISIBLE);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.main_container_tab, fragment).commit();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Review.instance.onActivityResult(requestCode);
    }

    @Override
    public void onBackPressed() {
        // While the rate dialog shows, the app stays.
        if (!Review.instance.showDialogRate(0)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Review.instance.onDestroy();
    }
}
