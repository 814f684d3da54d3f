package vn.lanvetra.hellolingo;

import android.app.Application;

import vn.lanvetra.hellolingo.database.MessageSQLite;

/**
 * Holds the one MessageSQLite that every screen of the app reads and writes.
 */
public class HellolingoApplication extends Application {

    public MessageSQLite messageSQLite;

    @Override
    public void onCreate() {
        super.onCreate();
        messageSQLite = new MessageSQLite(this);
    }
}
