package vn.lanvetra.hellolingo.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's activities.
 */
public class MyActivity extends AppCompatActivity {
}
