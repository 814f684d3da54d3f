/*
 * Keeps the user's login identifiers and a serialized profile string in a private
 * SharedPreferences file, so they survive app restarts. Each value has its own save and get method
 * under a fixed key. Every save commits synchronously. Getters return 0 or null when nothing was
 * saved, which callers can treat as logged out.
 */
package vn.lanvetra.hellolingo.database;

import android.content.Context;
import android.content.SharedPreferences;

public class HandleDataProfileLocal {

    private Context mContext;
    private SharedPreferences sharedPreferences;

    public HandleDataProfileLocal(Context mContext) {
        this.mContext = mContext;
        // The file name is also the key under which saveProfile stores its string.
        sharedPreferences = mContext.getSharedPreferences("hellolingosaveprofile", Context.MODE_PRIVATE);
    }


    /**
     * user ID Hellolingo
     */
    public void saveUserID(int userID) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("USER_ID", userID);
        // commit() writes to disk before it returns, so a get call made right after sees the new
        // value.
        editor.commit();
    }

    public int getUserID() {
        // Returns 0 if no user ID has been saved.
        return sharedPreferences.getInt("USER_ID", 0);
    }

    /**
     * google ID user
     */
    public void saveGoogleID(String googleID) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("google_ID", googleID);
        editor.commit();
    }

    public String getGoogleID() {
        // Returns null until a Google ID is saved.
        return sharedPreferences.getString("google_ID", null);
    }

    /**
     * token user
     */
    public void saveTpAccessToken(String tpAccessToken) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("tp_accesstoken", tpAccessToken);
        editor.commit();
    }

    public String getTpAccessToken() {
        return sharedPreferences.getString("tp_accesstoken", null);
    }

    /**
     * info user
     */
    public void saveProfile(String profile) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("hellolingosaveprofile", profile);
        editor.commit();
    }

    public String getProfile() {
        // Returns null until a profile is saved; what the string contains is up to the caller.
        return sharedPreferences.getString("hellolingosaveprofile", null);
    }

}
