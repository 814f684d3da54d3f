package vn.lanvetra.hellolingo.activity;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import vn.lanvetra.hellolingo.R;

/**
 * Base of the app's activities.
 */
public class MyActivity extends AppCompatActivity {

    /**
     * Makes the layout's toolbar_activity the action bar, with the title and a way back.
     */
    public void setToolbar(String title) {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_activity));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
