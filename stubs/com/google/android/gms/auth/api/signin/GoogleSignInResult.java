// Stand-in for Google sign-in's GoogleSignInResult: a success carries the signed-in account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    private GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
