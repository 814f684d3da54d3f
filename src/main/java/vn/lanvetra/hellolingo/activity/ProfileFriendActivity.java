package vn.lanvetra.hellolingo.activity;

import android.os.Bundle;

import vn.lanvetra.hellolingo.R;
import vn.lanvetra.hellolingo.fragment.ProfileFragment;

/**
 * Read-only profile of the chat partner given in the extra send_user_from_activity.
 */
public class ProfileFriendActivity extends MyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_friend);
        setToolbar("Profile");

        // On a re-creation the fragment manager restores the fragment with its arguments.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("send_user_from_activity",
                    getIntent().getSerializableExtra("send_user_from_activity"));
            arguments.putBoolean("Activity_Profile_Friend", true);
            ProfileFragment profileFragment = new ProfileFragment();
            profileFragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.layout_profile_friend, profileFragment).commit();
        }
    }
}
