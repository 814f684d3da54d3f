// Stand-in for Google sign-in's GoogleSignInApi: the sign-in screen's answer is read from the returned intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_ACCOUNT_ID = "googleSignInAccountId";
    public static final String EXTRA_ID_TOKEN = "googleSignInIdToken";
    public static final String EXTRA_BIRTHDAY = "googleSignInBirthday";
    public static final String EXTRA_GENDER = "googleSignInGender";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * An account id and token in the extras mean success; the person's birthday and gender of that
     * sign-in are kept for Plus.PeopleApi. Anything else is a failed result.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ACCOUNT_ID) == null || data.getStringExtra(EXTRA_ID_TOKEN) == null) {
            return new GoogleSignInResult(null);
        }
        Plus.PeopleApi.currentPerson = new Person(data.getStringExtra(EXTRA_BIRTHDAY), data.getIntExtra(EXTRA_GENDER, 2));
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ACCOUNT_ID), data.getStringExtra(EXTRA_ID_TOKEN)));
    }
}
