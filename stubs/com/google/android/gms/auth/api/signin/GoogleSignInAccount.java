// Stand-in for Google sign-in's GoogleSignInAccount: the account id and id token.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private String id;
    private String idToken;

    public GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
